/*
 * Gson target for one plan's packs. data.packs is the list of packs to choose from, and
 * data.planpacks holds the counts already entered. Each count names its pack both by packid and by
 * a nested pack object.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The packs that can be chosen and the pack counts already entered for one plan.
 */
@Data
public class XiaogongPlanPacksInfo implements Serializable {

    private DataBean data;

    @Data
    public static class DataBean implements Serializable {

        /**
         * Null when the JSON has no packs; getPackNames then returns an empty list.
         */
        private List<PackBean> packs;
        private List<PlanPackBean> planpacks;

        /**
         * The pack names, built from {@link #getPacks()} in the same order and count, so a picked
         * row index also indexes getPacks(). Not read from the JSON; empty when there are no
         * packs.
         */
        public List<String> getPackNames() {
            List<String> names = new ArrayList<>();
            if (packs != null) {
                for (PackBean pack : packs) {
                    // A null pack keeps a null name in its place, so with packs [P, null, Q],
                    // picking row 2 still selects Q.
                    names.add(pack == null ? null : pack.getName());
                }
            }
            return names;
        }

        @Data
        public static class PackBean implements Serializable {

            private String packid;
            private String name;
        }

        /**
         * The count of one pack in one plan. pack has the same shape as an element of
         * data.packs.
         */
        @Data
        public static class PlanPackBean implements Serializable {

            private String planid;
            private String accountid;
            private String staffuid;
            private String packid;
            private PackBean pack;
            /**
             * A primitive, so a count missing from the JSON reads 0.
             */
            private int packscount;
        }
    }
}
