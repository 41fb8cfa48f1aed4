/* Stand-in for the native library libMNPCMCSQE that the app loads beside its others: it holds nothing the Java code calls. */
int MNPCMCSQE_stand_in = 1;
