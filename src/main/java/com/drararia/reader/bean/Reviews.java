/*
 * Holds a response's list of topics; each Review carries its poster and title plus the Replies
 * posted under it.
 */
package com.drararia.reader.bean;

import java.io.Serializable;
import java.util.List;

import okhttp3.BaseResponseP;

public class Reviews extends BaseResponseP {

    public List<Review> data;

    /**
     * Both nested classes are Serializable with fixed ids, so a topic and its replies can be
     * passed or stored as one object graph.
     */
    static public class Review implements Serializable{
        private static final long serialVersionUID = 7981560250804078640L;

        public int topicid;
        public int ownerid;
        public int posterid;
        public String title = "";
        public String poster = "";
        public List<Replies> replies;
    }

    static public class Replies implements Serializable{
        private static final long serialVersionUID = 7981560250804078641L;
        public int istopic = 0; // 1是主题 0是回复
        public String poster = "";
        public long edittime;
        public String upic = "";
        public String subject = "";
        public String posttext = "";

    }
}
