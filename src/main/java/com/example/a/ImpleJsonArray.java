/*
 * A JSONArray subtype that adds only the Serializable marker interface.
 */
package com.example.a;

import java.io.Serializable;

import org.json.JSONArray;

public class ImpleJsonArray extends JSONArray implements Serializable {
}
