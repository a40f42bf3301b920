// Stand-in for Umeng push (com.umeng.message): holds the alias callback interface.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
