// Stand-in for the Facebook SDK 3 Response (Facebook is not available here).
package com.facebook;

public class Response {
}
