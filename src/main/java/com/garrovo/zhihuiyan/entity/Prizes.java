/*
 * Holds a response whose data has a total AllCount and a ticket list. The list's entries reuse
 * GetSweepstake.DataBean, so one record type serves both responses.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Prizes extends BaseBean implements Serializable{

    private PrizesData data = new PrizesData();

    public PrizesData getData() {
        return data;
    }

    public void setData(PrizesData data) {
        this.data = data;
    }

    public static class PrizesData implements Serializable{
        /**
         * Stored on its own and never computed from ticketList.size(), so the two values can
         * differ.
         */
        private int AllCount;
        /**
         * Starts empty, so getTicketList is non-null until setTicketList(null) is called.
         */
        private ArrayList<GetSweepstake.DataBean> ticketList = new ArrayList<>();

        public int getAllCount() {
            return AllCount;
        }

        public void setAllCount(int AllCount) {
            this.AllCount = AllCount;
        }

        public ArrayList<GetSweepstake.DataBean> getTicketList() {
            return ticketList;
        }

        public void setTicketList(ArrayList<GetSweepstake.DataBean> ticketList) {
            this.ticketList = ticketList;
        }
    }
}
