/*
 * A JSONObject subtype that adds only the Serializable marker interface.
 */
package com.example.a;

import java.io.Serializable;

import org.json.JSONObject;

public class ImpleJsonObj extends JSONObject implements Serializable{
}
