// Stand-in for the Facebook SDK's GraphResponse (Facebook is not available here).
package com.facebook;

public class GraphResponse {
}
