/*
 * Holds a response whose data is one record: event name, level, market name, trophy name, use
 * date, notice, remark, two int flags and a list of addresses. data starts as an empty DataBean
 * and Addrs as an empty list, so a fresh object has no null containers. Prizes reuses DataBean as
 * the element type of its ticket list, so changes here affect both.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetSweepstake extends BaseBean implements Serializable{
    private DataBean data = new DataBean();

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{
        /**
         * Field names start with capitals, and the accessors follow those names, so renaming a
         * field means renaming its getter and setter too.
         */
        private String EventName;
        /**
         * The int fields Level, Istransfer and IsWinnerScaned are 0 until set and can never be
         * null.
         */
        private int Level;
        private String MaketName;
        private String GM;
        private int Istransfer;
        private String Notice;
        private String Remark;
        private String TrophyName;
        private String UseDate;
        private int IsWinnerScaned;
        /**
         * Starts empty, so getAddrs returns an empty list rather than null until setAddrs(null) is
         * called.
         */
        private ArrayList<AddrsBean> Addrs = new ArrayList<>();

        public String getEventName() {
            return EventName;
        }

        public void setEventName(String EventName) {
            this.EventName = EventName;
        }

        public String getMaketName() {
            return MaketName;
        }

        public void setMaketName(String MaketName) {
            this.MaketName = MaketName;
        }

        public String getGM() {
            return GM;
        }

        public void setGM(String GM) {
            this.GM = GM;
        }

        public String getTrophyName() {
            return TrophyName;
        }

        public void setTrophyName(String TrophyName) {
            this.TrophyName = TrophyName;
        }

        public int getLevel() {
            return Level;
        }

        public void setLevel(int Level) {
            this.Level = Level;
        }

        public int getIstransfer() {
            return Istransfer;
        }

        public void setIstransfer(int Istransfer) {
            this.Istransfer = Istransfer;
        }

        public int getIsWinnerScaned() {
            return IsWinnerScaned;
        }

        public void setIsWinnerScaned(int IsWinnerScaned) {
            this.IsWinnerScaned = IsWinnerScaned;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String Remark) {
            this.Remark = Remark;
        }

        public String getNotice() {
            return Notice;
        }

        public void setNotice(String Notice) {
            this.Notice = Notice;
        }

        public String getUseDate() {
            return UseDate;
        }

        public void setUseDate(String UseDate) {
            this.UseDate = UseDate;
        }

        /**
         * Returns the stored list itself, typed as List; changes through it alter this bean.
         */
        public List<AddrsBean> getAddrs() {
            return Addrs;
        }

        /**
         * Accepts only an ArrayList, matching the field type.
         */
        public void setAddrs(ArrayList<AddrsBean> Addrs) {
            this.Addrs = Addrs;
        }

        /**
         * One address entry: name, address, country, city and an int state that defaults to 0.
         */
        public static class AddrsBean implements Serializable{
            private String EAName;
            private String Address;
            private String Country;
            private String City;
            private int EAIState;


            public String getCountry() {
                return Country;
            }

            /**
             * The parameter is lowercase and the field capitalised, so the plain assignment
             * reaches the field without this.
             */
            public void setCountry(String country) {
                Country = country;
            }

            public String getCity() {
                return City;
            }

            /**
             * Same as setCountry: the lowercase parameter does not shadow the capitalised field.
             */
            public void setCity(String city) {
                City = city;
            }

            public int getEAIState() {
                return EAIState;
            }

            public void setEAIState(int EAIState) {
                this.EAIState = EAIState;
            }

            public String getAddress() {
                return Address;
            }

            public void setAddress(String Address) {
                this.Address = Address;
            }

            public String getEAName() {
                return EAName;
            }

            public void setEAName(String EAName) {
                this.EAName = EAName;
            }
        }
    }
}
