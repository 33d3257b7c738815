// Stand-in for the Audience Network ad SDK, which no registry here serves: a plain placeholder, no network.
package com.facebook.ads;

public interface Ad {
}
