// Stand-in for the Face++ SDK (not served): the form fields and image of one request.
package com.facepp.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostParameters {
    final Map<String, String> attributes = new LinkedHashMap<String, String>();
    byte[] img;

    public PostParameters setImg(byte[] img) {
        this.img = img;
        return this;
    }

    public PostParameters addAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }
}
