/*
 * Stands in for the sign-in API the app reads through authentication/AuthService (login, logout,
 * refresh_tokens, forgot_password) and for the token exchange at the cognito domain
 * (authentication/CognitoService: POST oauth2/token, grant_type=authorization_code). A plain
 * stand-in: accounts come from the data file; tokens are JWTs (base64url header.body.signature,
 * signed with HMAC-SHA256 under a key made at start) whose id token carries the profile claims
 * authentication/User.Profile reads. The hosted login page is not rebuilt: issueCode gives the code
 * it would hand back after a social sign-in.
 */
package tv.calnoria.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tv.calnoria.stubs.StubServer.Reply;

final class SignInApi {

    private static final int EXPIRES_IN = 3600;

    private final ObjectMapper mapper;
    private final String issuer;
    private final String clientId;
    private final Map<String, JsonNode> accounts = new LinkedHashMap<>();
    /** Issued authorisation codes and refresh tokens, each to the email it was issued for. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final byte[] key = new byte[32];

    SignInApi(ObjectMapper mapper, JsonNode data, String issuer) {
        this.mapper = mapper;
        this.issuer = issuer;
        this.clientId = data.get("client_id").asText();
        for (JsonNode account : data.get("accounts")) {
            accounts.put(account.get("email").asText().toLowerCase(), account);
        }
        new SecureRandom().nextBytes(key);
    }

    String issueCode(String email) {
        if (!accounts.containsKey(email.toLowerCase())) {
            throw new IllegalArgumentException("No account for " + email);
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, email.toLowerCase());
        return code;
    }

    Reply answer(String path, String body, String authorization) throws GeneralSecurityException {
        JsonNode request;
        try {
            request = body.isEmpty() ? mapper.createObjectNode() : mapper.readTree(body);
        } catch (IOException e) {
            return Reply.error(400, "invalid_request", "The body is not JSON");
        }
        switch (path) {
            case "login": {
                JsonNode account = accounts.get(request.path("email").asText().toLowerCase());
                if (account == null || !account.get("password").asText().equals(request.path("password").asText())) {
                    return Reply.error(401, "not_authorized", "Incorrect email or password");
                }
                return Reply.json(200, mapper.createObjectNode().set("data", tokens(account, true)));
            }
            case "refresh_tokens": {
                String email = refreshTokens.get(request.path("refresh_token").asText());
                if (email == null) {
                    return Reply.error(401, "not_authorized", "Invalid refresh token");
                }
                // As on a real refresh, no new refresh token: the old one stays good
                return Reply.json(200, mapper.createObjectNode().set("data", tokens(accounts.get(email), false)));
            }
            case "logout": {
                // Accepted whatever it carries; a readable Bearer access token ends its user's refresh tokens
                JsonNode claims = authorization == null || !authorization.startsWith("Bearer ") ? null : claims(authorization.substring(7));
                if (claims != null) {
                    refreshTokens.values().removeIf(claims.path("username").asText()::equals);
                }
                return Reply.json(200, mapper.createObjectNode());
            }
            case "forgot_password": {
                String email = request.path("email").asText().toLowerCase();
                if (!accounts.containsKey(email)) {
                    return Reply.error(400, "user_not_found", "No account for that email");
                }
                String domain = email.substring(email.indexOf('@') + 1);
                ObjectNode delivery = mapper.createObjectNode()
                        .put("delivery_medium", "EMAIL")
                        .put("destination", email.charAt(0) + "***@" + domain.charAt(0) + "***" + domain.substring(domain.lastIndexOf('.')));
                return Reply.json(200, mapper.createObjectNode().set("data", delivery));
            }
            default:
                return Reply.error(404, "not_found", "No such resource: " + path);
        }
    }

    /** The token exchange: a form (sent by the app as text/plain) with a code this stand-in issued, used once. */
    Reply exchange(String form) throws GeneralSecurityException {
        Map<String, String> fields = StubServer.query(form.trim());
        // Only the authorization_code grant is taken here. Cognito's token endpoint also accepts
        // the refresh_token and client_credentials grants.
        if (!"authorization_code".equals(fields.get("grant_type"))) {
            return Reply.error(400, "unsupported_grant_type", "Only authorization_code is accepted");
        }
        // The code is removed as it is looked up, so a second exchange of the same code fails. Any
        // client_id, redirect_uri or PKCE code_verifier in the form is ignored. Cognito requires
        // client_id, requires a redirect_uri that matches the authorize request, and checks the
        // verifier when a challenge was sent.
        String email = fields.get("code") == null ? null : codes.remove(fields.get("code"));
        if (email == null) {
            return Reply.error(400, "invalid_grant", "Unknown or used code");
        }
        return Reply.json(200, tokens(accounts.get(email), true));
    }

    private ObjectNode tokens(JsonNode account, boolean withRefreshToken) throws GeneralSecurityException {
        long now = System.currentTimeMillis() / 1000;
        String sub = account.get("id").asText();
        ObjectNode id = mapper.createObjectNode()
                .put("sub", sub)
                .put("email", account.get("email").asText())
                .put("email_verified", true)
                .put("given_name", account.get("given_name").asText())
                .put("family_name", account.get("family_name").asText())
                .put("birthdate", account.get("birthdate").asText())
                .put("gender", account.get("gender").asText())
                .put("iss", issuer)
                .put("cognito:username", sub)
                .put("aud", clientId)
                .put("event_id", UUID.randomUUID().toString())
                .put("token_use", "id")
                .put("auth_time", now)
                .put("exp", now + EXPIRES_IN)
                .put("iat", now);
        ObjectNode access = mapper.createObjectNode()
                .put("sub", sub)
                .put("event_id", id.get("event_id").asText())
                .put("token_use", "access")
                .put("scope", "openid email profile")
                .put("auth_time", now)
                .put("iss", issuer)
                .put("exp", now + EXPIRES_IN)
                .put("iat", now)
                .put("jti", UUID.randomUUID().toString())
                .put("client_id", clientId)
                .put("username", account.get("email").asText().toLowerCase());
        ObjectNode tokens = mapper.createObjectNode()
                .put("id_token", jwt(id))
                .put("access_token", jwt(access))
                .put("expires_in", EXPIRES_IN)
                .put("token_type", "Bearer");
        if (withRefreshToken) {
            String refreshToken = UUID.randomUUID() + "." + UUID.randomUUID();
            refreshTokens.put(refreshToken, account.get("email").asText().toLowerCase());
            tokens.put("refresh_token", refreshToken);
        }
        return tokens;
    }

    /**
     * Signs with HS256 under the random key made in the constructor, so only this class can check
     * the tokens, and tokens from before a restart stop checking. Cognito instead signs its tokens
     * with RS256 under the user pool's keys, which clients verify against the pool's published key
     * set.
     */
    private String jwt(ObjectNode claims) throws GeneralSecurityException {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signed = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return signed + "." + base64.encodeToString(sign(signed));
    }

    /** The claims of a token this stand-in signed, or null. */
    private JsonNode claims(String token) throws GeneralSecurityException {
        String[] parts = token.split("\\.");
        try {
            if (parts.length == 3 && MessageDigest.isEqual(sign(parts[0] + "." + parts[1]), Base64.getUrlDecoder().decode(parts[2]))) {
                return mapper.readTree(Base64.getUrlDecoder().decode(parts[1]));
            }
        } catch (IllegalArgumentException | IOException e) {
            // not a token of this stand-in
        }
        return null;
    }

    private byte[] sign(String content) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }
}
