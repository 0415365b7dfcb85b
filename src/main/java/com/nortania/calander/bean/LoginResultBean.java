package com.nortania.calander.bean;

/** The login answer; data holds the user id and the token that later requests carry. */
public class LoginResultBean extends DefaultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long userId;
        private String token;

        public long getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }
}
