// Stand-in for the Flutter engine's method call handler, which is not part of this app.
package platform;

import embedding.CallResult;

import support.PlatformCall;

public interface CallHandler {
   void onMethodCall(PlatformCall call, CallResult result);
}
