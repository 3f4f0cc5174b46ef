/*
 * Declares the steps one HTTP exchange takes over a connection: building and writing the request,
 * flushing and finishing it, reading the response headers, length, body and trailers, cancelling,
 * and reporting whether the connection may be reused.
 */
package net.calnelix;

import java.io.IOException;
import java.net.ProtocolException;

import lf.w_2;
import lf.x_2;
import lf.y_2;

import te.a0_2;
import te.c0_2;

import ye.m_2;

public interface HttpCodec {
   w_2 createRequestBody(te.y_2 request, long contentLength) throws ProtocolException;

   void writeRequestHeaders(te.y_2 request) throws IOException;

   void flushRequest();

   void finishRequest();

   a0_2.a_2 readResponseHeaders(boolean expectContinue) throws IOException;

   long reportedContentLength(a0_2 response);

   y_2 openResponseBody(a0_2 response);

   x_2 getTrailers();

   void cancel();

   boolean isConnectionReusable();

   interface CodecListener {
      c0_2 getResponse();

      void onFailure(m_2 cancelledCall, IOException e);

      void complete();

      void cancel();
   }

   CodecListener getConnection();
}
