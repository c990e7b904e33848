/*
 * Stand-in for the help client (ahclient), the host program that shows product help pages. It is not
 * the real client: it opens no window and no browser. It reads the help configurations from the folder
 * that the AHCLIENT_CONFIG_DIR setting names (<config>.helpcfg: a "locales=" line, then one page id a
 * line), answers with the codes of HelpIntegrationLibraryNatives' enums, and appends each request with
 * its answer to the file that AHCLIENT_LOG names, so a run can be checked.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ahclient.h"

static int initialized;
static char config[256];

static void record(const char *what, const char *a, const char *b, const char *c, int code)
{
	const char *path = getenv("AHCLIENT_LOG");
	FILE *log = path ? fopen(path, "a") : NULL;
	if (!log)
		return;
	fprintf(log, "%s\t%s\t%s\t%s\t%d\n", what, a ? a : "(null)", b ? b : "(null)", c ? c : "(null)", code);
	fclose(log);
}

/* Opens <AHCLIENT_CONFIG_DIR>/<name>.helpcfg, or NULL when there is none. */
static FILE *open_config(const char *name)
{
	const char *dir = getenv("AHCLIENT_CONFIG_DIR");
	char path[4096];
	if (!dir || strchr(name, '/'))
		return NULL;
	snprintf(path, sizeof path, "%s/%s.helpcfg", dir, name);
	return fopen(path, "r");
}

/* Whether the config lists the page id (which is 0) or, with prefix "locales=", has help in that locale. */
static int config_has(const char *name, const char *prefix, const char *value)
{
	FILE *cfg = open_config(name);
	char line[1024];
	int found = 0;
	if (!cfg)
		return 0;
	while (!found && fgets(line, sizeof line, cfg)) {
		line[strcspn(line, "\r\n")] = 0;
		if (!prefix) {
			found = strcmp(line, value) == 0;
		} else if (strncmp(line, prefix, strlen(prefix)) == 0) {
			for (char *tok = strtok(line + strlen(prefix), ", "); tok && !found; tok = strtok(NULL, ", "))
				found = strcmp(tok, value) == 0;
		}
	}
	fclose(cfg);
	return found;
}

int ahc_initialize(const char *helpCfg, const char *lang)
{
	int code = INIT_SUCCESS;
	FILE *cfg;
	if (!lang || !*lang) {
		code = INIT_FAILURE_INVALID_ARGUMENT;
	} else if (helpCfg) {
		/* A null config is accepted: the client starts with none, and pages then have no config. */
		if (!(cfg = open_config(helpCfg)))
			code = INIT_FAILURE_MISSING_CONFIG;
		else if (fclose(cfg), !config_has(helpCfg, "locales=", lang))
			code = INIT_FAILURE_MISSING_HELPMAP;
	}
	if (code == INIT_SUCCESS) {
		initialized = 1;
		snprintf(config, sizeof config, "%s", helpCfg ? helpCfg : "");
	}
	record("init", helpCfg, lang, NULL, code);
	return code;
}

int ahc_display_page(const char *id)
{
	int code = DISPLAY_SUCCESS;
	if (!id || !*id)
		code = DISPLAY_FAILURE_INVALID_ARGUMENT;
	else if (!initialized)
		code = DISPLAY_FAILURE_INVALID_INITIALIZATION;
	else if (!*config)
		code = DISPLAY_FAILURE_MISSING_CONFIG;
	else if (!config_has(config, NULL, id))
		code = DISPLAY_FAILURE_PAGEID_DOES_NOT_EXIST;
	record("display", config, id, NULL, code);
	return code;
}

int ahc_search(const char *helpCfg, const char *lang, const char *term)
{
	int code = SEARCH_SUCCESS;
	FILE *cfg;
	if (!helpCfg)
		code = SEARCH_HELPCFG_NOT_SPECIFIED;
	else if (!lang || !term || !*term)
		code = SEARCH_FAILURE_INVALID_ARGUMENT;
	else if (!(cfg = open_config(helpCfg)))
		code = SEARCH_HELPCFG_NOT_FOUND;
	else
		fclose(cfg);
	record("search", helpCfg, lang, term, code);
	return code;
}
