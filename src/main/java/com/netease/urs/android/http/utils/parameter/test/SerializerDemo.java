/*
 * Runs the parameter serializer on a SampleParameter instance and prints the resulting name-value
 * pair list to standard output.
 */
package com.netease.urs.android.http.utils.parameter.test;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.util.List;

class SerializerDemo {

	public static void main(String[] args) {
		List<NameValuePair> result = ParameterSerializer.serialize(new SampleParameter());
		System.out.println(result);
	}

}
