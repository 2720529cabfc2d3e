/*
 * Exercises JsonPathConvert.convert, which builds a new JSON value from a source document and a
 * format. In the format, strings beginning with $. are read as paths into the source, and other
 * values are copied. Array templates repeat once per index, and _length_ sets how many times.
 * Every case here except the JMap one reads the shared DOC as its source.
 */
package com.drabevio.flow.util;

import com.ai.ipu.data.JMap;
import com.alibaba.fastjson.JSON;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JsonPathConvertTest {

    /**
     * The list holds three objects, so $.list.length() gives 3 and $.list[i].n runs 1, 2, 3.
     */
    private static final String DOC = "{\"name\":\"Ann\",\"age\":30,\"tags\":[\"a\",\"b\"],"
            + "\"addr\":{\"city\":\"Oslo\"},\"list\":[{\"n\":1},{\"n\":2},{\"n\":3}]}";

    // results are compared as parsed JSON, since key order is not kept
    private static void assertJson(String expected, String actual) {
        assertEquals(JSON.parse(expected), JSON.parse(actual));
    }

    @Test
    public void objectFormatReadsPathsAndCopiesConstants() throws Exception {
        // The expected result drops _length_ and _keys_, while "person" and 7 are copied as they
        // are. Paths reaching an array or object return it whole.
        String format = "{\"who\":\"$.name\",\"tags\":\"$.tags\",\"home\":\"$.addr\",\"kind\":\"person\",\"rank\":7,"
                + "\"info\":{\"age\":\"$.age\",\"city\":\"$.addr.city\"},\"_length_\":\"$.age\",\"_keys_\":\"x\"}";
        assertJson("{\"who\":\"Ann\",\"tags\":[\"a\",\"b\"],\"home\":{\"city\":\"Oslo\"},\"kind\":\"person\","
                + "\"rank\":7,\"info\":{\"age\":30,\"city\":\"Oslo\"}}", JsonPathConvert.convert(DOC, format));
    }

    @Test
    public void arrayTemplateRepeatsForLength() throws Exception {
        // _length_ sets the length of every array value in its object
        String format = "{\"_length_\":\"$.list.length()\",\"items\":[{\"n\":\"$.list[i].n\"}],\"again\":[{\"m\":\"$.list[i].n\"}]}";
        // With _length_ at 3, each template is built three times, and i takes 0, 1, 2 in turn.
        assertJson("{\"items\":[{\"n\":1},{\"n\":2},{\"n\":3}],\"again\":[{\"m\":1},{\"m\":2},{\"m\":3}]}",
                JsonPathConvert.convert(DOC, format));
        // objects nested in a template get the same index
        assertJson("{\"items\":[{\"sub\":{\"n\":1}},{\"sub\":{\"n\":2}},{\"sub\":{\"n\":3}}]}",
                JsonPathConvert.convert(DOC, "{\"_length_\":\"$.list.length()\",\"items\":[{\"sub\":{\"n\":\"$.list[i].n\"}}]}"));
        // without _length_ the config array's own size is used
        assertJson("{\"items\":[{\"n\":1}]}", JsonPathConvert.convert(DOC, "{\"items\":[{\"n\":\"$.list[i].n\"}]}"));
    }

    @Test
    public void arrayFormatTakesElementsByPosition() throws Exception {
        // Each element is converted at its own position: the path is read, and "x" and 5 are
        // copied.
        assertJson("[\"Ann\",\"x\",5]", JsonPathConvert.convert(DOC, "[\"$.name\",\"x\",5]"));
    }

    @Test
    public void arrayFormatMixesNestedArraysWithOtherElements() throws Exception {
        assertJson("[\"Ann\",[30],\"Oslo\",[\"x\"]]",
                JsonPathConvert.convert(DOC, "[\"$.name\",[\"$.age\"],\"$.addr.city\",[\"x\"]]"));
        // an object after element 0 is converted in its place, not used as a template
        assertJson("[\"Ann\",{\"a\":30},\"Oslo\"]",
                JsonPathConvert.convert(DOC, "[\"$.name\",{\"a\":\"$.age\"},\"$.addr.city\"]"));
    }

    @Test
    public void jmapDocument() throws Exception {
        JMap map = new JMap();
        map.put("name", "Ann");
        // A JMap source is read just like the equivalent JSON string.
        assertJson("{\"who\":\"Ann\"}", JsonPathConvert.convert(map, "{\"who\":\"$.name\"}"));
    }

    @Test
    public void formatNeitherObjectNorArrayGivesNull() throws Exception {
        // An empty format is neither object nor array, so the result is null rather than an
        // exception.
        assertNull(JsonPathConvert.convert(DOC, ""));
    }
}
