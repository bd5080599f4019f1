/*
 * Stand-in for the native conference engine, which is not available here: it only prints each
 * call, one line per call, to stdout. JNA passes a Java boolean as an int (true as -1, so it is
 * printed as 1) and a String as a UTF-8 char pointer (see ConferenceInterface).
 */
#include <stdio.h>

int initialize(void)
{
	printf("initialize\n");
	fflush(stdout);
	return 1;
}

void wakeUp(const char *url)
{
	printf("wakeUp url=%s\n", url ? url : "(null)");
	fflush(stdout);
}

void setAnonymousInfo(const char *url, const char *name, int login, int a, int b, int c)
{
	printf("setAnonymousInfo url=%s name=%s login=%d a=%d b=%d c=%d\n",
			url ? url : "(null)", name ? name : "(null)", login != 0, a != 0, b != 0, c != 0);
	fflush(stdout);
}
