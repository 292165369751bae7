// Stand-in for ShareSDK 2.x class cn.sharesdk.yixin.utils.YXMessage (a Yixin message), which is
// not available here. The app only names it as a parameter type.
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
