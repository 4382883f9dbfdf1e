package com.mobile.auth.gatewayauth.model;

/** Stand-in for the phone-number sign-in SDK (not served): what a sign-in tells of the number. */
public class LoginPhoneInfo {
    private String vendor;
    private String channelCode;
    private String dispatchFlag;
    private String protocolName;
    private String protocolUrl;
    private String phoneNumber;

    public static Builder newLoginPhoneInfo() {
        return new Builder();
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setDispatchFlag(String dispatchFlag) {
        this.dispatchFlag = dispatchFlag;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static class Builder {
        public LoginPhoneInfo build() {
            return new LoginPhoneInfo();
        }
    }
}
