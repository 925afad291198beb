// Stand-in for the Flutter engine's method call result, which is not part of this app.
package embedding;

public interface CallResult {
   void success(Object result);

   void notImplemented();

   void error(String code, String message, Object details);
}
