/* Stand-in for the native library libsecurityenv that the app loads beside its others: it holds nothing the Java code calls. */
int securityenv_stand_in = 1;
