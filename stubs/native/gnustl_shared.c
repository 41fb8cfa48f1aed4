/* Stand-in for the native library libgnustl_shared that the app loads beside its others: it holds nothing the Java code calls. */
int gnustl_shared_stand_in = 1;
