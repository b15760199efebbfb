/*
 * Integer message codes reported by the push engine. They cover connection results, push failure,
 * network blocking, bitrate changes, and statistics such as fps, speed, delay, IP address, packet
 * size, packet loss and DNS time. All share the 0x1000 high bits, and their values do not follow
 * declaration order.
 */
package com.galmeto.engine.push;

public class PushMsg
{
	/**-----------------推流引擎消息-------------------*/
	//连接成功
	public static final int KKPUSH_MSG_CONNECT_SUCCESS	 		 		= 0x10000000;	
	//连接失败
	public static final int KKPUSH_MSG_CONNECT_FAILED				= 0x10000006; 	
	//连接超时
	public static final int KKPUSH_MSG_CONNECT_TIMEOUT			 	= 0x10000005;		
	//推流失败
	public static final int KKPUSH_MSG_PUSH_FAILED			= 0x10000007;	
	//数据发送被阻塞
	public static final int KKPUSH_MSG_NETWORK_BLOCK			 	= 0x10000008;	
	//推流地址
	public static final int KKPUSH_MSG_PUSH_URL						= 0x10000009;	
	//视频码率调节
	public static final int KKPUSH_MSG_TUNED_BITRATE		 		= 0x1000000a;	
	//视频帧率
	public static final int KKPUSH_MSG_VIDEO_FPS    			    =  0x1000000b;
	//推流速度
	public static final int KKPUSH_MSG_PUSH_SPEED					=  0x1000000c;
	//推流延迟时间
	public static final int KKPUSH_MSG_PUSH_DELAY					=  0x1000000d;
	//推流ip地址信息
	public static final int KKPUSH_MSG_IPADDRESS				    =  0x1000000e;
	
	public static final int KKPUSH_MSG_FACE_INFO						= 0x10000011; //人脸检测信息
	
	public static final int KKPUSH_MSG_PKTSIZE							= 0x10000012; //每秒数据推送大小
	
	public static final int KKPUSH_MSG_FIRSTPKT_TIME					= 0x10000013; //首包获取时间
	
	public static final int KKPUSH_MSG_LOSTPKT_NUM						= 0x10000014; //丢包数量
	
	public static final int KKPUSH_MSG_DOMAINANALYTIC_TIME				= 0x10000015; //域名解析时间
	
	public static final int KKPUSH_MSG_BITRATE_DOWN						= 0x10000016; //码率下调
	
	public static final int KKPUSH_MSG_BITRATE_RECOVER					= 0x10000017; //码率恢复
}
