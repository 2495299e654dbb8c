/*
 * Stand-in for the maker's native client library (libdbcapi64): this is not the maker's code.
 * Reads the data file that plays the server: one record per line, "kind key name=value ...",
 * tokens separated by blanks; a token may contain "double quoted" parts (\" \\ \n \t inside);
 * lines starting with # and blank lines are skipped. DBC_STUB_DATA names one such file, or a
 * folder whose *.txt files are read in name order.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
#include <sys/stat.h>

#include "stub.h"

/* Splits one line into tokens in place. Returns the token count, or -1 on an unclosed quote. */
static int tokenize(char *s, char **tok, int max)
{
    int n = 0;

    for (;;) {
        char *out;

        while (*s == ' ' || *s == '\t' || *s == '\r' || *s == '\n')
            s++;
        if (*s == '\0')
            return n;
        if (n == max)
            return -1;
        tok[n++] = out = s;
        while (*s != '\0' && *s != ' ' && *s != '\t' && *s != '\r' && *s != '\n') {
            if (*s != '"') {
                *out++ = *s++;
                continue;
            }
            for (s++; *s != '"'; s++) {
                if (*s == '\0')
                    return -1;
                if (*s == '\\' && s[1] != '\0') {
                    s++;
                    *out++ = *s == 'n' ? '\n' : *s == 't' ? '\t' : *s;
                } else {
                    *out++ = *s;
                }
            }
            s++;
        }
        if (*s != '\0')
            s++;
        *out = '\0';
    }
}

static int add_record(stub_data *d, char **tok, int n, int line)
{
    stub_record *r;
    int i;

    r = realloc(d->records, (d->count + 1) * sizeof(*r));
    if (r == NULL)
        return DBC_MALLOC;
    d->records = r;
    r = &d->records[d->count];
    memset(r, 0, sizeof(*r));
    r->line = line;
    r->kind = strdup(tok[0]);
    r->key = strdup(tok[1]);
    r->names = calloc(n, sizeof(char *));
    r->values = calloc(n, sizeof(char *));
    d->count++;
    if (r->kind == NULL || r->key == NULL || r->names == NULL || r->values == NULL)
        return DBC_MALLOC;
    for (i = 2; i < n; i++) {
        char *eq = strchr(tok[i], '=');

        if (eq == NULL || eq == tok[i]) {
            stub_log(STUB_LOG_ERROR, "stub data line %d: field without name=value: %s", line, tok[i]);
            return DBC_INVALID_FILE_FORMAT;
        }
        *eq = '\0';
        r->names[r->nfields] = strdup(tok[i]);
        r->values[r->nfields] = strdup(eq + 1);
        if (r->names[r->nfields] == NULL || r->values[r->nfields] == NULL)
            return DBC_MALLOC;
        r->nfields++;
    }
    return DBC_OK;
}

/* Adds the records of one file to d. */
static int load_file(stub_data *d, const char *path)
{
    char *line = NULL, *tok[256];
    size_t cap = 0;
    int rc = DBC_OK, lineno = 0;
    FILE *f = fopen(path, "r");

    if (f == NULL) {
        stub_log(STUB_LOG_ERROR, "stub data file not readable: %s", path);
        return DBC_FILE_OPEN;
    }
    while (rc == DBC_OK && getline(&line, &cap, f) != -1) {
        int n;

        lineno++;
        if (line[strspn(line, " \t")] == '#')
            continue;
        n = tokenize(line, tok, 256);
        if (n == 0)
            continue;
        if (n < 0) {
            stub_log(STUB_LOG_ERROR, "stub data %s line %d: unclosed quote or too many fields", path, lineno);
            rc = DBC_INVALID_FILE_FORMAT;
        } else if (n < 2) {
            stub_log(STUB_LOG_ERROR, "stub data %s line %d: a record needs a kind and a key", path, lineno);
            rc = DBC_INVALID_FILE_FORMAT;
        } else {
            rc = add_record(d, tok, n, lineno);
        }
    }
    free(line);
    fclose(f);
    return rc;
}

static int txt_file(const struct dirent *e)
{
    size_t n = strlen(e->d_name);

    return n > 4 && strcmp(e->d_name + n - 4, ".txt") == 0;
}

int stub_data_load(stub_data **out)
{
    const char *path = getenv("DBC_STUB_DATA");
    struct dirent **names;
    struct stat st;
    int rc = DBC_OK, i, n;
    stub_data *d;

    if (path == NULL || stat(path, &st) != 0) {
        stub_log(STUB_LOG_ERROR, "stub data not readable: %s", path ? path : "(DBC_STUB_DATA unset)");
        return DBC_FILE_OPEN;
    }
    d = calloc(1, sizeof(*d));
    if (d == NULL)
        return DBC_MALLOC;
    if (!S_ISDIR(st.st_mode)) {
        rc = load_file(d, path);
    } else if ((n = scandir(path, &names, txt_file, alphasort)) < 0) {
        rc = DBC_FILE_OPEN;
    } else {
        for (i = 0; i < n; i++) {
            char file[4096];

            snprintf(file, sizeof(file), "%s/%s", path, names[i]->d_name);
            if (rc == DBC_OK)
                rc = load_file(d, file);
            free(names[i]);
        }
        free(names);
    }
    if (rc != DBC_OK) {
        stub_data_free(d);
        return rc;
    }
    stub_log(STUB_LOG_DEBUG, "stub data %s: %d records", path, d->count);
    *out = d;
    return DBC_OK;
}

void stub_data_free(stub_data *d)
{
    int i, j;

    if (d == NULL)
        return;
    for (i = 0; i < d->count; i++) {
        stub_record *r = &d->records[i];

        for (j = 0; j < r->nfields; j++) {
            free(r->names[j]);
            free(r->values[j]);
        }
        free(r->names);
        free(r->values);
        free((char *)r->kind);
        free((char *)r->key);
    }
    free(d->records);
    free(d);
}

const stub_record *stub_find(const stub_data *d, const char *kind, const char *key, const stub_record *after)
{
    int i = after == NULL ? 0 : (int)(after - d->records) + 1;

    for (; d != NULL && i < d->count; i++) {
        const stub_record *r = &d->records[i];

        if (strcmp(r->kind, kind) == 0 && (key == NULL || strcmp(r->key, key) == 0))
            return r;
    }
    return NULL;
}

const char *stub_field(const stub_record *r, const char *name)
{
    int i;

    for (i = 0; r != NULL && i < r->nfields; i++) {
        if (strcmp(r->names[i], name) == 0)
            return r->values[i];
    }
    return NULL;
}

double stub_field_double(const stub_record *r, const char *name, double dflt)
{
    const char *v = stub_field(r, name);

    return v == NULL ? dflt : strtod(v, NULL);
}

long long stub_field_ll(const stub_record *r, const char *name, long long dflt)
{
    const char *v = stub_field(r, name);

    return v == NULL ? dflt : strtoll(v, NULL, 10);
}
