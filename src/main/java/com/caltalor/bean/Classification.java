/*
 * Serializable pair of lists, classifications and crops, whose entries are nested name-and-id
 * beans; the nested beans also implement Serializable, which Java serialization of a non-empty
 * list inside the outer object requires.
 */
package com.caltalor.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class Classification implements Serializable {

    private List<ClassificationsBean> classifications;
    private List<CropsBean> crops;

    @Override
    public String toString() {
        return "Classification(classifications=" + getClassifications() + ", crops=" + getCrops() + ")";
    }

    @Data
    public static class ClassificationsBean implements Serializable{

        private String name;
        private int id;

        @Override
        public String toString() {
            return "Classification.ClassificationsBean(name=" + getName() + ", id=" + getId() + ")";
        }
    }

    @Data
    public static class CropsBean implements Serializable{

        private String name;
        private int id;

        @Override
        public String toString() {
            return "Classification.CropsBean(name=" + getName() + ", id=" + getId() + ")";
        }
    }
}
