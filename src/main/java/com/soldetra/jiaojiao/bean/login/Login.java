/*
 * Mirrors the login and register reply in three nested levels: the outer code and msg, a LoginData
 * with the session token, and inside that a LoginUser with the profile. Callers reach the profile
 * through getData().getData(). Every value stays text, even the numeric ones, so the reader
 * converts them.
 */
package com.soldetra.jiaojiao.bean.login;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of /user/login and /user/register:
 * {"code","msg","data":{"token","data":{"phone","id","sex","nickName","headPic","jjNumber","signature","status"}}}.
 * headPic is JSON text in a string; status is a numeric string.
 */
public class Login extends Bean {

    private String code;
    private String msg;
    private LoginData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginData getData() {
        return data;
    }

    /**
     * Middle level, where the token sits beside the user rather than inside it.
     */
    public static class LoginData extends Bean {
        private String token;
        private LoginUser data;

        public String getToken() {
            return token;
        }

        public LoginUser getData() {
            return data;
        }
    }

    /**
     * Profile of the signed-in user. headPic holds JSON text whose picture address must be parsed
     * out, and status must be parsed as a number before comparing.
     */
    public static class LoginUser extends Bean {
        private String phone;
        private String id;
        private String sex;
        private String nickName;
        private String headPic;
        private String jjNumber;
        private String signature;
        private String status;

        public String getPhone() {
            return phone;
        }

        public String getId() {
            return id;
        }

        public String getSex() {
            return sex;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadPic() {
            return headPic;
        }

        public String getJjNumber() {
            return jjNumber;
        }

        public String getSignature() {
            return signature;
        }

        public String getStatus() {
            return status;
        }
    }
}
