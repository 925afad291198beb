// Stand-in for the Flutter engine's method call, which is not part of this app.
package support;

public final class PlatformCall {
   public final String method;
   public final Object arguments;

   public PlatformCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }
}
