/* Stand-in for the game engine's native library libbfgCrypto: StartActivity only loads it and
 * declares no native method, so the library is empty. */
