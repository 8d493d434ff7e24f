/*
 * Holds the default-region reply on top of Result's fields; the values have getters only.
 */
package com.teldeto.tianyi.bean;

/**
 * The user's default region: {"result":{"addressId":int,"address":String}}.
 */
public class AddressResult extends Result {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * addressId stays 0 when the reply omits it.
         */
        private int addressId;
        private String address;

        public int getAddressId() {
            return addressId;
        }

        public String getAddress() {
            return address;
        }
    }
}
