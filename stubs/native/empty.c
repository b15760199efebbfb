/* Stand-in for the app's native libraries (libencode, libgame, ...): the JVM loads it under each name; it holds no functions. */
int stub_native_library_loaded = 1;
