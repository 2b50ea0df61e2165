/* Stand-in for the native libraries libss-init.so and libgojni.so that FobSs loads: the engine
 * calls nothing in them here (the Go library's Java side is the export.Export stand-in). */
void stand_in_empty(void) {}
