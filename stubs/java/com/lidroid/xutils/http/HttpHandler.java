// Stand-in for the xUtils 2 library (not served by any registry): HttpHandler is the handle of
// a running HttpUtils request.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
