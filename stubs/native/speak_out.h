/* Stand-in helper shared by the native speech stand-ins: "speaking" writes the text as a line
 * to the file named by the environment variable SPEECH_STUB_OUT, or to standard output. */
#include <stdio.h>
#include <stdlib.h>

static void speak_out(const char *prefix, const char *text)
{
	const char *name = getenv("SPEECH_STUB_OUT");
	FILE *f = name ? fopen(name, "a") : stdout;
	if (!f)
		return;
	fprintf(f, "%s%s\n", prefix, text);
	if (f == stdout)
		fflush(f);
	else
		fclose(f);
}
