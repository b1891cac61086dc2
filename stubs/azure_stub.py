#!/usr/bin/env python3
"""Stand-in for Azure Resource Manager and its token endpoint (not part of the product).

HTTP on 127.0.0.1:8080, where simulation mode sends http://management.azure.com:8080 and
http://login.microsoftonline.com:8080 (the environment script points both names at this machine).
  POST /{tenant}/oauth2/token    checks client id, secret and tenant against "credentials" of the
                                 data file and issues a bearer token
  GET  /subscriptions/{id}       the subscription
  GET  .../resourceGroups, .../providers/{namespace}/{type}, .../managedClusters/{name}/agentPools
                                 the resources of the data file whose id lies under the path's scope,
                                 paged with an absolute nextLink
Every GET checks the token. The data file (default: azure-data.json beside this script) is read
again on each request, so resources can be added or removed while it runs.
"""
import json
import os
import secrets
import sys
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "azure-data.json")
PAGE_SIZE = 2
BASE_URL = "http://management.azure.com:8080"
TOKENS = {}


def load():
    with open(DATA) as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def error(self, status, code, message):
        self.reply(status, {"error": {"code": code, "message": message}})

    def do_POST(self):
        parts = urllib.parse.urlparse(self.path).path.strip("/").split("/")
        if len(parts) != 3 or parts[1:] != ["oauth2", "token"]:
            return self.error(404, "NotFound", self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        form = {k: v[0] for k, v in urllib.parse.parse_qs(raw).items()}
        tenant = parts[0]
        for cred in load().get("credentials", []):
            if (cred["tenantId"], cred["clientId"], cred["clientSecret"]) == (tenant, form.get("client_id"), form.get("client_secret")):
                token = secrets.token_urlsafe(24)
                expires = int(time.time()) + 3600
                TOKENS[token] = (tenant, expires)
                return self.reply(200, {"token_type": "Bearer", "expires_in": 3600, "expires_on": expires,
                                        "resource": form.get("resource"), "access_token": token})
        self.error(401, "invalid_client", "AADSTS7000215: Invalid client secret, client id or tenant provided.")

    def do_GET(self):
        auth = self.headers.get("Authorization", "")
        entry = TOKENS.get(auth[7:]) if auth.startswith("Bearer ") else None
        if entry is None or entry[1] < time.time():
            return self.error(401, "InvalidAuthenticationToken", "The access token is invalid.")
        url = urllib.parse.urlparse(self.path)
        query = urllib.parse.parse_qs(url.query)
        path = url.path.rstrip("/")
        data = load()
        segments = path.strip("/").split("/")
        if len(segments) < 2 or segments[0].lower() != "subscriptions":
            return self.error(404, "NotFound", path)
        subscription = next((s for s in data.get("subscriptions", []) if s["subscriptionId"].lower() == segments[1].lower()), None)
        if subscription is None or subscription.get("tenantId") != entry[0]:
            return self.error(404, "SubscriptionNotFound", "The subscription '%s' could not be found." % segments[1])
        if len(segments) == 2:
            return self.reply(200, subscription)
        lower = path.lower()
        if "/providers/" in lower and not lower.endswith("/agentpools"):
            index = lower.rindex("/providers/")
            scope, collection = path[:index], path[index + len("/providers/"):]
        else:
            scope, collection = path.rsplit("/", 1)
        items = [r for r in data.get("resources", {}).get(collection.lower(), [])
                 if r["id"].lower().startswith(scope.lower() + "/")]
        start = int(query.get("$skiptoken", ["0"])[0])
        body = {"value": items[start:start + PAGE_SIZE]}
        if start + PAGE_SIZE < len(items):
            body["nextLink"] = "%s%s?api-version=%s&$skiptoken=%d" % (BASE_URL, path, query.get("api-version", [""])[0], start + PAGE_SIZE)
        self.reply(200, body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 8080), Handler).serve_forever()
