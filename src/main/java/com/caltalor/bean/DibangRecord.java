/*
 * Holds one record as a plain mutable bean, nested as the outer object, then DataBean, then
 * RecordBean, with a metadata block typed as User.MetaBean beside the data. No member checks or
 * derives anything: each setter stores its value and each getter returns it unchanged, so callers
 * reach the record fields through getData().getRecord() and must check each level for null.
 */
package com.caltalor.bean;

public class DibangRecord {

    /**
     * Stays null until setData is called, so getData().getRecord() throws NullPointerException on
     * an object that never received data.
     */
    private DataBean data;
    private User.MetaBean meta;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public User.MetaBean getMeta() {
        return meta;
    }

    public void setMeta(User.MetaBean meta) {
        this.meta = meta;
    }

    public static class DataBean {

        /**
         * The only route from the outer object to the record fields; it is null unless setRecord
         * has been called.
         */
        private RecordBean record;

        public RecordBean getRecord() {
            return record;
        }

        public void setRecord(RecordBean record) {
            this.record = record;
        }

        public static class RecordBean {

            /**
             * Numeric fields default to 0 when never set, so a 0 read back cannot be told apart
             * from a value that was never supplied.
             */
            private int _id;
            private String recordid;
            private String accountid;
            private String uid;
            /**
             * Each long field here (date, ut, ct) has a String companion with the _ui suffix. The
             * pairs are stored separately and nothing keeps them in step, so setting one leaves
             * the other unchanged.
             */
            private long date;
            private String date_ui;
            /**
             * Stored as an int, so only whole numbers can be held here.
             */
            private int weight;
            private long ut;
            private String ut_ui;
            private long ct;
            private String ct_ui;

            public int get_id() {
                return _id;
            }

            public void set_id(int _id) {
                this._id = _id;
            }

            public String getRecordid() {
                return recordid;
            }

            public void setRecordid(String recordid) {
                this.recordid = recordid;
            }

            public String getAccountid() {
                return accountid;
            }

            public void setAccountid(String accountid) {
                this.accountid = accountid;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public long getDate() {
                return date;
            }

            public void setDate(long date) {
                this.date = date;
            }

            public String getDate_ui() {
                return date_ui;
            }

            public void setDate_ui(String date_ui) {
                this.date_ui = date_ui;
            }

            public int getWeight() {
                return weight;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public long getUt() {
                return ut;
            }

            public void setUt(long ut) {
                this.ut = ut;
            }

            public String getUt_ui() {
                return ut_ui;
            }

            public void setUt_ui(String ut_ui) {
                this.ut_ui = ut_ui;
            }

            public long getCt() {
                return ct;
            }

            public void setCt(long ct) {
                this.ct = ct;
            }

            public String getCt_ui() {
                return ct_ui;
            }

            public void setCt_ui(String ct_ui) {
                this.ct_ui = ct_ui;
            }
        }
    }
}
