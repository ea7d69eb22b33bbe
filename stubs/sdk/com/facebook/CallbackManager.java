// Stand-in for Facebook's SDK type of this name, which is not served here. The app only declares a field of this type.
package com.facebook;

public interface CallbackManager {
}
