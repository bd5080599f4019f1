package com.ralbenor.ucstar.conference;

import java.util.Collections;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * 会议引擎的本地接口。JNA 从系统库路径或类路径（如 linux-x86-64/libconference.so）加载名为
 * "conference" 的库。
 */
public interface ConferenceInterface extends Library {

	// Strings go to the engine as UTF-8, whatever the JVM's default charset is.
	ConferenceInterface INSTANCE = Native.load("conference", ConferenceInterface.class,
			Collections.singletonMap(Library.OPTION_STRING_ENCODING, "UTF-8"));

	/**
	 * 初始化会议引擎。
	 * 
	 * @return 1 表示成功
	 */
	int initialize();

	/**
	 * 唤起会议引擎并交给它会议链接。
	 */
	void wakeUp(String url);

	/**
	 * 以匿名（访客）身份入会。后三个开关的含义由引擎定义，这里的调用方都传 false。
	 * 
	 * @param url
	 *            会议链接
	 * @param name
	 *            入会显示的名称
	 * @param login
	 *            是否已登录聊天客户端
	 */
	void setAnonymousInfo(String url, String name, boolean login, boolean option1, boolean option2,
			boolean option3);
}
