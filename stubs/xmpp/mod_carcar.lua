-- Stand-in for the app's own XMPP server extensions, as a module for Debian's prosody (see README).
-- It answers the IQs the app sends to its service im.example:
--   jabber:iq:search       <account>  -> <result>exist</result> when that account exists, else <result>none</result>
--   jabber:iq:change:pass  <account>, <newpass> (before sign-in) -> sets the password
--   jabber:iq:device       <device> with the push token -> kept per user
--   jabber:iq:attention    get: the follow list; set type add|remove: follow / unfollow one jid
--   urn:xmpp:blocking      addressed to the host: handed to mod_blocklist as if addressed to the user
-- A changed password is also handed to the web-service stand-in (carcar_web_url), which shares the accounts.
local st = require "util.stanza";
local jid = require "util.jid";
local http = require "net.http";
local usermanager = require "core.usermanager";

local host = module.host;
local web_url = module:get_option_string("carcar_web_url", "http://127.0.0.1:8085/");
local attention = module:open_store("carcar_attention");
local devices = module:open_store("carcar_device");

local function tell_web_service(username, password)
	http.request(web_url .. "internal/password", {
		method = "POST";
		headers = { ["Content-Type"] = "application/x-www-form-urlencoded" };
		body = http.formencode({ username = username, password = password });
	}, function (body, code)
		module:log("info", "web service password update for %s: %s", username, tostring(code));
	end);
end

module:hook("iq-get/host/jabber:iq:search:query", function (event)
	local stanza = event.stanza;
	local account = jid.prep(stanza.tags[1]:get_child_text("account") or "");
	local found = account and account ~= "" and usermanager.user_exists(account, host);
	event.origin.send(st.reply(stanza):tag("query", { xmlns = "jabber:iq:search" })
		:text_tag("result", found and "exist" or "none"));
	return true;
end);

module:hook("stanza/iq/jabber:iq:change:pass:query", function (event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "set" then return; end
	local query = stanza.tags[1];
	local account = jid.prep(query:get_child_text("account") or "");
	local newpass = query:get_child_text("newpass");
	if not account or not newpass or newpass == "" then
		event.origin.send(st.error_reply(stanza, "modify", "bad-request"));
	elseif not usermanager.user_exists(account, host) then
		event.origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
	elseif usermanager.set_password(account, newpass, host) then
		tell_web_service(account, newpass);
		event.origin.send(st.reply(stanza));
	else
		event.origin.send(st.error_reply(stanza, "wait", "internal-server-error"));
	end
	return true;
end);

-- A signed-in user's password change (jabber:iq:register, answered by prosody itself).
local function on_register_change(event)
	local stanza, origin = event.stanza, event.origin;
	local password = stanza.attr.type == "set" and stanza.tags[1]:get_child_text("password");
	if origin.username and password then
		tell_web_service(origin.username, password);
	end
end
module:hook("iq/host/jabber:iq:register:query", on_register_change, 10);
module:hook("iq/self/jabber:iq:register:query", on_register_change, 10);

module:hook("iq-set/host/jabber:iq:device:query", function (event)
	local device = event.stanza.tags[1]:get_child("device");
	if device then
		devices:set(event.origin.username, { token = device:get_text(), type = device.attr.type,
			language = device.attr.language, tag = device.attr.deviceNum });
	end
	event.origin.send(st.reply(event.stanza));
	return true;
end);

module:hook("iq-get/host/jabber:iq:attention:query", function (event)
	local list = attention:get(event.origin.username) or {};
	local reply = st.reply(event.stanza):tag("query", { xmlns = "jabber:iq:attention" });
	for followed in pairs(list) do
		reply:tag("item", { jid = followed }):up();
	end
	event.origin.send(reply);
	return true;
end);

module:hook("iq-set/host/jabber:iq:attention:query", function (event)
	local query = event.stanza.tags[1];
	local list = attention:get(event.origin.username) or {};
	for item in query:childtags("item") do
		local target = jid.prep(item.attr.jid or "");
		if target then
			target = jid.bare(target);
			if query.attr.type == "remove" then list[target] = nil; else list[target] = true; end
		end
	end
	attention:set(event.origin.username, list);
	event.origin.send(st.reply(event.stanza));
	return true;
end);

for _, name in ipairs({ "iq-get/host/urn:xmpp:blocking:blocklist", "iq-set/host/urn:xmpp:blocking:block",
		"iq-set/host/urn:xmpp:blocking:unblock" }) do
	local own = name:gsub("/host/", "/self/");
	module:hook(name, function (event) return module:fire_event(own, event); end);
end
