/*
 * Tests ParameterSerializer, which turns a SampleParameter into name=value pairs. By default, null
 * fields give an empty value and array fields repeat as name[] pairs. The value converter is a
 * static hook: it changes how values render, its exceptions are wrapped in
 * ParameterSerializerException, and it is cleared after each test.
 */
package com.netease.urs.android.http.utils.parameter.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.netease.urs.android.http.utils.parameter.ParameterSerializer;
import com.netease.urs.android.http.utils.parameter.ParameterSerializerException;
import com.netease.urs.android.http.utils.parameter.library.ValueConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ParameterSerializerTest {

    @After
    public void reset() {
        // The converter is static, so clearing it keeps one test's converter from leaking into the
        // next.
        ParameterSerializer.setValueConverter(null);
    }

    @Test
    public void demoPrintsSamplePairs() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Stdout is swapped for a UTF-8 buffer and restored in finally even if the demo throws.
        System.setOut(new PrintStream(buf, true, "utf-8"));
        try {
            SerializerDemo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Null nickname and profile still appear with empty values; array entries repeat as name[]
        // pairs.
        assertEquals("[user_name=alice, pwd=123456, created=1970-01-01, nickname=, scores[]=90, scores[]=85,"
                + " tags[]=farm, tags[]=game, profile=]", buf.toString("utf-8").trim());
    }

    @Test
    public void convertsAndSkipsNullsWhenAsked() {
        ParameterSerializer.setValueConverter(new ValueConverter() {
            @Override
            public String convert(Object obj) {
                return "<" + obj + ">";
            }
        });
        SampleParameter p = new SampleParameter();
        p.profile = 7;
        // Together with null scores, this drops the null fields entirely; the expected output
        // shows the converter only on profile.
        p.addNullValue = false;
        p.scores = null;
        assertEquals("[user_name=alice, pwd=123456, created=1970-01-01, tags[]=farm, tags[]=game, profile=<7>]",
                ParameterSerializer.serialize(p).toString());
    }

    @Test
    public void converterFailureIsWrapped() {
        ParameterSerializer.setValueConverter(new ValueConverter() {
            @Override
            public String convert(Object obj) {
                throw new IllegalStateException("bad value");
            }
        });
        SampleParameter p = new SampleParameter();
        p.profile = new Object();
        try {
            ParameterSerializer.serialize(p);
            fail();
        } catch (ParameterSerializerException e) {
            // The converter's exception is kept as the cause of the wrapper.
            assertEquals("bad value", e.getCause().getMessage());
        }
    }
}
