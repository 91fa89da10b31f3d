package com.netease.urs.android.http.utils.parameter.test;

import org.junit.Test;

/**
 * Runs SerializerDemo.main: prints the name/value pairs of a SampleParameter.
 * mvn -B test -Dtest=SerializerDemoExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class SerializerDemoExample {

    @Test
    public void run() {
        // An empty array, so main gets no arguments.
        SerializerDemo.main(new String[0]);
    }
}
