package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**参数序列化钩子
 * {@link Parameterizable}实现此接口可以在参数对象被序列化之前和之后作回调*/
public interface SerializationHook {
	/**序列化之前调用*/
	public void onPreSerialize();
	/**序列化之后调用
	 * @param generated 序列化后的参数列表
	 * @return 如果返回null则使用<code>generated</code>作为序列化结果，否则以此结果作为序列化结果。*/
	public List<NameValuePair> onSerialized(List<NameValuePair> generated);
}
