package com.ai.ipu.data;

import java.util.HashMap;

/**
 * Stand-in for the IPU data map, which no registry serves: a plain String-keyed map.
 */
public class JMap extends HashMap<String, Object> {
}
