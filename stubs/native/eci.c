/* Stand-in for the ETI Eloquence engine library "eci", bound by cyvavan.accessibility.ECI
 * through JNA: a channel keeps its parameters and its text, and synthesizing writes the text
 * out (to the output file when one was set, else as speak_out.h says). */
#include <string.h>
#include "speak_out.h"

typedef struct {
	int params[32];
	int voice[32];
	int paused;
	char *text;
	char *file;
} channel;

void *eciNewEx(int language)
{
	channel *c = calloc(1, sizeof(channel));
	c->params[9] = language;
	c->voice[6] = 150;   /* speed */
	c->voice[7] = 100;   /* volume */
	return c;
}

void *eciNew(void) { return eciNewEx(65536); }

void *eciDelete(channel *c)
{
	free(c->text);
	free(c->file);
	free(c);
	return NULL;
}

int eciSetParam(channel *c, int param, int value)
{
	if (param < 0 || param >= 32) return -1;
	return c->params[param] = value;
}

int eciGetParam(channel *c, int param)
{
	return param < 0 || param >= 32 ? -1 : c->params[param];
}

int eciSetVoiceParam(channel *c, int voice, int param, int value)
{
	if (voice != 0 || param < 0 || param >= 32) return -1;
	return c->voice[param] = value;
}

int eciGetVoiceParam(channel *c, int voice, int param)
{
	return voice != 0 || param < 0 || param >= 32 ? -1 : c->voice[param];
}

int eciAddText(channel *c, const char *text)
{
	size_t old = c->text ? strlen(c->text) : 0;
	char *t = realloc(c->text, old + strlen(text) + 1);
	if (!t) return 0;
	strcpy(t + old, text);
	c->text = t;
	return 1;
}

int eciSynthesize(channel *c)
{
	if (!c->text) return 1;
	if (c->file) {
		FILE *f = fopen(c->file, "a");
		if (!f) return 0;
		fprintf(f, "%s\n", c->text);
		fclose(f);
	} else {
		speak_out("", c->text);
	}
	free(c->text);
	c->text = NULL;
	return 1;
}

int eciSetOutputFilename(channel *c, const char *name)
{
	free(c->file);
	c->file = name ? strdup(name) : NULL;
	return 1;
}

int eciPause(channel *c, int on) { c->paused = on; return 1; }

int eciStop(channel *c)
{
	free(c->text);
	c->text = NULL;
	return 1;
}

int eciSpeaking(channel *c) { (void)c; return 0; }

int eciSynchronize(channel *c) { (void)c; return 1; }
