/**
 * One Robolectric sandbox for every test, so the server stand-ins (one set of ports) are started once:
 * native graphics (for screen captures) and the JDK's TLS, which the stand-ins' HTTPS server speaks
 * with the app's clients (Robolectric's Conscrypt provider resets those connections).
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.tallavik;

import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
