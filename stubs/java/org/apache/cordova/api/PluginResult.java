/*
 * Stand-in for Cordova 2.x's PluginResult, the answer a plugin gives to page script.
 */
package org.apache.cordova.api;

public class PluginResult {
}
