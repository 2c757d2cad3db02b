/*
 * Sends text messages to the Unity side through UnitySendMessage, always to the NativeReceiver
 * object's OnNativeCallBack method. The two-argument form first joins a type constant and a
 * payload into one string.
 */
package com.renbezo.unitool;

import com.unity3d.player.UnityPlayer;

public class UniToolMgr {
    public final static UniToolMgr INSTANCE = new UniToolMgr();

    public final static  String BillingMsgTypeConstant  ="EyuBillingMsg";
    public final static  String LoginMsgTypeConstant    ="EyuLoginMsg";
    public final static  String AdMsgTypeConstant       ="EyuAdMsg";

    //Unity中定义的接收 异步回调信息的类名
    private static final String UnityReceiverObjName = "NativeReceiver";
    //Unity中定义的接收 异步回调信息的方法名字
    private static final String UnityReceiverFunName = "OnNativeCallBack";

    //向Unity发送异步信息
    public static void SendMessageToUnity(String type, String msg){
        // For type EyuLoginMsg and payload abc the sent string is EyuLoginMsg%abc%, each part
        // followed by a percent sign, including the last.
        SendMessageToUnity(GetNativeMsg(new String[]{type, msg}).toString());
    }
    public static void SendMessageToUnity(String msg){
        UnityPlayer.UnitySendMessage(UnityReceiverObjName, UnityReceiverFunName, msg);
    }
    private static StringBuffer GetNativeMsg(String[] datalist){
        StringBuffer sb = new StringBuffer();
        for(String data : datalist) {
            sb.append(data);
            sb.append("%");
        }
        return sb;
    }
}
