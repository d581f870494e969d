/*
 * Unpacks incoming Binder transactions for the authentication service and turns each transaction
 * code into work for the service's request handler. dispatchTransaction reads a request parcelable
 * and then a callback binder from the incoming Parcel, and resolves that binder into an
 * AuthCallbacks object. Each branch then either hands both to a method on FirebaseAuthServiceImpl,
 * or checks the fields itself, wraps the callbacks in an AuthCallbackWrapper and issues the
 * request through service.requestHandler. Codes 122, 130 and 133 also go through the service's
 * TokenCache, so a transaction whose session key is still pending can join that request instead of
 * starting another. Handled codes end with an empty success reply and return true; any other code
 * returns false.
 */
package auth.api.internal.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.Objects;

/**
 * Abstract receiving side of the service interface. Every branch casts this to
 * FirebaseAuthServiceImpl, so the concrete object must be a FirebaseAuthServiceImpl; any other
 * subclass fails with ClassCastException on its first handled transaction, after the Parcel has
 * already been read.
 */
public abstract class FirebaseAuthServiceStub extends ParcelableBinderStub implements FirebaseAuthService {
    /**
     * Hands the service interface descriptor to ParcelableBinderStub. The descriptor queried on
     * the callback binder in dispatchTransaction is a separate string and must not be swapped with
     * this one.
     */
    public FirebaseAuthServiceStub() {
        super("com.google.firebase.auth.api.internal.IFirebaseAuthService");
    }

    /**
     * Handles one transaction. For each known code the Parcel is read in a fixed order, request
     * parcelable first and callback binder second; Parcel reads are positional, so this order must
     * match the order in which the caller wrote them. reply is touched only at the end, and flags
     * is not consulted. A branch that throws, for example from Objects.requireNonNull or from the
     * cast, leaves before writeNoException runs. Codes 110, 118 and 125, and anything outside 101
     * to 135, reach the default branch.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel dataIn, Parcel reply, int flags) {
        // Shared by all branches and reset by none, which is safe because each transaction runs
        // exactly one case. It stays null when the callback binder read from the Parcel is null.
        // Branches that pass it to Objects.requireNonNull then throw NullPointerException with the
        // message "null reference". Delegating branches pass the null on unchanged.
        AuthCallbacks callbacks = null;
        // Each case body has its own braces, so its locals (binder, service, handler, wrapper,
        // payload) can reuse the same names across cases without clashing.
        switch (code) {
            // Access token request: only parsing and callback resolution happen here. All checks
            // and dispatch are left to requestAccessToken, which receives callbacks even when it
            // is null.
            case 101: {
                // ParcelUtils.createParcelable builds the request using the type's CREATOR. This
                // read must come first because it consumes the request's bytes, leaving the Parcel
                // positioned at the callback binder.
                AccessTokenRequest accessTokenRequest = ParcelUtils.createParcelable(dataIn, AccessTokenRequest.CREATOR);
                // The binder the caller wrote after the request; it may be null if the caller
                // wrote none.
                IBinder binder = dataIn.readStrongBinder();
                // A null binder skips resolution entirely and leaves callbacks null.
                if (binder != null) {
                    // queryLocalInterface returns a non-null IInterface only when the binder
                    // object lives in this process and is registered under the given callback
                    // descriptor. For a remote binder it returns null.
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    // A local AuthCallbacks implementation is used directly, so calls on it need
                    // no marshalling. A null result, or a local object of another type, falls to
                    // the else branch.
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        // Any other binder is wrapped in AuthCallbacksProxy, so the rest of the
                        // branch can work through the AuthCallbacks interface whether the caller
                        // is local or remote.
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                ((FirebaseAuthServiceImpl) this).requestAccessToken(accessTokenRequest, callbacks);
                // Leaving the switch with break, rather than returning, is what lets the common
                // writeNoException and return true below run for this code.
                break;
            }
            // Sign-up with email and password. Unlike code 101, everything after callback
            // resolution is done inline, using fields of FirebaseAuthServiceImpl rather than one
            // of its methods.
            case 102: {
                SignupRequest signupRequest = ParcelUtils.createParcelable(dataIn, SignupRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                // The cast is needed for the requestHandler field; it throws ClassCastException
                // when the runtime class is not FirebaseAuthServiceImpl.
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                // Order of checks: the request, then its email through c.d.b.b.e.k.i, then
                // callbacks. A null request or null callbacks ends the branch with
                // NullPointerException before any payload is built or any handler call is made.
                Objects.requireNonNull(signupRequest, "null reference");
                c.d.b.b.e.k.i(signupRequest.email);
                Objects.requireNonNull(callbacks, "null reference");
                // Only email and password go into the payload, and the password is passed on
                // exactly as read from the request.
                EmailPasswordPayload payload = new EmailPasswordPayload(signupRequest.email, signupRequest.password);
                AuthRequestHandler handler = service.requestHandler;
                // Every inline branch pairs the caller's callbacks with the static
                // FirebaseAuthServiceImpl.callbackContext, so all wrappers created in this method
                // share that one context object.
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                // Plain requireNonNull without a message: a missing requestHandler on the service
                // throws NullPointerException here, before any API call.
                Objects.requireNonNull(handler);
                // Goes straight to handler.api.signup with a prebuilt payload, unlike the branches
                // that route an ID token through handler.executeWithToken. SignupCallback receives
                // both the handler and the wrapper.
                handler.api.signup(payload, new SignupCallback(handler, wrapper));
                break;
            }
            // Credential sign-in is delegated whole to signInWithCredential, which receives the
            // possibly null callbacks and a possibly null request unchanged.
            case 103: {
                CredentialSignInRequest credentialSignInRequest = ParcelUtils.createParcelable(dataIn, CredentialSignInRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                ((FirebaseAuthServiceImpl) this).signInWithCredential(credentialSignInRequest, callbacks);
                break;
            }
            // Phone credential branch. It requires an ID token and a c.d.d.p.c0 credential, and
            // runs through handler.executeWithToken rather than calling handler.api directly.
            case 104: {
                PhoneAuthRequest phoneAuthRequest = ParcelUtils.createParcelable(dataIn, PhoneAuthRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                // The request, its idToken, its credential and the callbacks are all examined
                // before the handler is fetched, so a malformed transaction stops before
                // executeWithToken is reached.
                Objects.requireNonNull(phoneAuthRequest, "null reference");
                c.d.b.b.e.k.i(phoneAuthRequest.idToken);
                Objects.requireNonNull(phoneAuthRequest.credential, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                // The fields are copied into locals here; from this point on, the rest of the
                // branch reads only the locals, not the request.
                String idToken = phoneAuthRequest.idToken;
                c.d.d.p.c0 credential = phoneAuthRequest.credential;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(idToken);
                Objects.requireNonNull(credential, "null reference");
                // executeWithToken takes the ID token on its own. The credential travels inside
                // PhoneAuthCallback, along with the handler and the wrapper.
                handler.executeWithToken(idToken, new PhoneAuthCallback(handler, credential, wrapper));
                break;
            }
            // Token plus new value: both idToken and newValue must pass the checks. The token goes
            // to executeWithToken, and newValue rides inside CreateUserCallback.
            case 105: {
                CreateUserRequest createUserRequest = ParcelUtils.createParcelable(dataIn, CreateUserRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(createUserRequest, "null reference");
                // The token is examined before newValue, so when both are unusable, the token is
                // the one that stops the branch.
                c.d.b.b.e.k.i(createUserRequest.idToken);
                c.d.b.b.e.k.i(createUserRequest.newValue);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String idToken = createUserRequest.idToken;
                String newValue = createUserRequest.newValue;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(idToken);
                c.d.b.b.e.k.i(newValue);
                // CreateUserCallback receives the handler as well as newValue and the wrapper.
                handler.executeWithToken(idToken, new CreateUserCallback(handler, newValue, wrapper));
                break;
            }
            // Same shape as code 105, idToken plus newValue through executeWithToken, but with
            // SignInCallback as the callback type.
            case 106: {
                SignInRequest signInRequest = ParcelUtils.createParcelable(dataIn, SignInRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(signInRequest, "null reference");
                c.d.b.b.e.k.i(signInRequest.idToken);
                c.d.b.b.e.k.i(signInRequest.newValue);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String idToken = signInRequest.idToken;
                String newValue = signInRequest.newValue;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(idToken);
                c.d.b.b.e.k.i(newValue);
                // As in 105, the handler itself is given to the callback along with newValue and
                // the wrapper.
                handler.executeWithToken(idToken, new SignInCallback(handler, newValue, wrapper));
                break;
            }
            // Email and password sign-in, sent through handler.api.sendAuthRequest with the
            // three-argument AuthRequestPayload constructor.
            case 107: {
                SignInWithPasswordRequest signInWithPasswordRequest = ParcelUtils.createParcelable(dataIn, SignInWithPasswordRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                // Both email and password are examined here, whereas code 102 examines only the
                // email.
                Objects.requireNonNull(signInWithPasswordRequest, "null reference");
                c.d.b.b.e.k.i(signInWithPasswordRequest.email);
                c.d.b.b.e.k.i(signInWithPasswordRequest.password);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String email = signInWithPasswordRequest.email;
                String password = signInWithPasswordRequest.password;
                // tenantId is optional: no check reads it, so a null tenant reaches the payload as
                // null.
                String tenantId = signInWithPasswordRequest.tenantId;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(email);
                c.d.b.b.e.k.i(password);
                AuthRequestPayload payload = new AuthRequestPayload(email, password, tenantId);
                // SignInWithPasswordCallback receives the handler. Code 116 calls the same
                // sendAuthRequest, but with a one-argument AuthRequestPayload and a different
                // callback.
                handler.api.sendAuthRequest(payload, new SignInWithPasswordCallback(handler, wrapper));
                break;
            }
            // Delegated to signInWithEmailAndPassword. Any check on the request or the callbacks
            // happens inside that method, not here.
            case 108: {
                EmailPasswordSignInRequest emailPasswordSignInRequest = ParcelUtils.createParcelable(dataIn, EmailPasswordSignInRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                ((FirebaseAuthServiceImpl) this).signInWithEmailAndPassword(emailPasswordSignInRequest, callbacks);
                break;
            }
            // Account lookup by identifier. Here the callbacks check comes before the identifier
            // check, the reverse of most branches, so a null callback binder is reported before
            // the identifier is looked at.
            case 109: {
                GetAccountInfoRequest getAccountInfoRequest = ParcelUtils.createParcelable(dataIn, GetAccountInfoRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(getAccountInfoRequest, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                c.d.b.b.e.k.i(getAccountInfoRequest.identifier);
                AuthRequestHandler handler = service.requestHandler;
                String identifier = getAccountInfoRequest.identifier;
                // tenantId is optional and unchecked; only identifier goes through c.d.b.b.e.k.i.
                String tenantId = getAccountInfoRequest.tenantId;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(identifier);
                // The payload takes the identifier and the possibly null tenant, in that order.
                GetAccountInfoPayload payload = new GetAccountInfoPayload(identifier, tenantId);
                // GetAccountInfoCallback receives only the wrapper, not the handler, unlike the
                // signup and password branches.
                handler.api.getAccountInfo(payload, new GetAccountInfoCallback(wrapper));
                break;
            }
            // Password reset, delegated whole to resetPassword with the possibly null request and
            // callbacks.
            case 111: {
                ResetPasswordRequest resetPasswordRequest = ParcelUtils.createParcelable(dataIn, ResetPasswordRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                ((FirebaseAuthServiceImpl) this).resetPassword(resetPasswordRequest, callbacks);
                break;
            }
            // Email verification, delegated whole to sendEmailVerification with the possibly null
            // request and callbacks.
            case 112: {
                SendEmailVerificationRequest sendEmailVerificationRequest = ParcelUtils.createParcelable(dataIn, SendEmailVerificationRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                ((FirebaseAuthServiceImpl) this).sendEmailVerification(sendEmailVerificationRequest, callbacks);
                break;
            }
            // Single-token branch: only idToken is required. CheckPhoneNumberCallback carries no
            // extra value, unlike codes 105 and 106.
            case 113: {
                CheckPhoneNumberRequest checkPhoneNumberRequest = ParcelUtils.createParcelable(dataIn, CheckPhoneNumberRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(checkPhoneNumberRequest, "null reference");
                c.d.b.b.e.k.i(checkPhoneNumberRequest.idToken);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String idToken = checkPhoneNumberRequest.idToken;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(idToken);
                // The handler and the wrapper are all the callback receives; the token itself is
                // not passed to it here.
                handler.executeWithToken(idToken, new CheckPhoneNumberCallback(handler, wrapper));
                break;
            }
            // Checks newValue before idToken, the reverse of code 105, but both must pass before
            // executeWithToken runs.
            case 114: {
                ChangePasswordRequest changePasswordRequest = ParcelUtils.createParcelable(dataIn, ChangePasswordRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(changePasswordRequest, "null reference");
                c.d.b.b.e.k.i(changePasswordRequest.newValue);
                c.d.b.b.e.k.i(changePasswordRequest.idToken);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String newValue = changePasswordRequest.newValue;
                String idToken = changePasswordRequest.idToken;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(newValue);
                c.d.b.b.e.k.i(idToken);
                // The new value rides in ChangePasswordCallback, and the token is handed to
                // executeWithToken on its own.
                handler.executeWithToken(idToken, new ChangePasswordCallback(handler, newValue, wrapper));
                break;
            }
            // Same single-token shape as code 113, with FetchProvidersCallback as the callback.
            case 115: {
                FetchProvidersRequest fetchProvidersRequest = ParcelUtils.createParcelable(dataIn, FetchProvidersRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(fetchProvidersRequest, "null reference");
                c.d.b.b.e.k.i(fetchProvidersRequest.idToken);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String idToken = fetchProvidersRequest.idToken;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(idToken);
                handler.executeWithToken(idToken, new FetchProvidersCallback(handler, wrapper));
                break;
            }
            // The token field is read without any check and may be null. It is the only input to
            // the one-argument AuthRequestPayload.
            case 116: {
                RevokeTokenRequest revokeTokenRequest = ParcelUtils.createParcelable(dataIn, RevokeTokenRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(revokeTokenRequest, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String token = revokeTokenRequest.token;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                AuthRequestPayload payload = new AuthRequestPayload(token);
                // Reuses handler.api.sendAuthRequest, the same call as code 107; the payload shape
                // and the callback type are what set the two apart.
                handler.api.sendAuthRequest(payload, new RevokeTokenCallback(handler, wrapper));
                break;
            }
            // Single-token shape once more, with DeleteUserCallback; only idToken and the
            // callbacks are required.
            case 117: {
                DeleteUserRequest deleteUserRequest = ParcelUtils.createParcelable(dataIn, DeleteUserRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(deleteUserRequest, "null reference");
                c.d.b.b.e.k.i(deleteUserRequest.idToken);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String idToken = deleteUserRequest.idToken;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(idToken);
                handler.executeWithToken(idToken, new DeleteUserCallback(handler, wrapper));
                break;
            }
            // Email link branch. The code and the optional tenant go into a LinkPayload whose
            // middle argument is null. That null is what sets it apart from code 121, where the
            // same slot carries newPassword.
            case 119: {
                EmailLinkRequest emailLinkRequest = ParcelUtils.createParcelable(dataIn, EmailLinkRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(emailLinkRequest, "null reference");
                c.d.b.b.e.k.i(emailLinkRequest.code);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String linkCode = emailLinkRequest.code;
                // tenantId is unchecked and may be null, as in the other tenant-bearing branches.
                String tenantId = emailLinkRequest.tenantId;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(linkCode);
                LinkPayload payload = new LinkPayload(linkCode, null, tenantId);
                // EmailLinkCallback receives only the wrapper, so this branch never hands the
                // handler to its callback.
                handler.api.sendLinkRequest(payload, new EmailLinkCallback(wrapper));
                break;
            }
            // Builds SetAccountInfoPayload with the no-argument constructor, then fills code and
            // tenantId field by field. No other payload field is set in this branch.
            case 120: {
                SetAccountInfoRequest setAccountInfoRequest = ParcelUtils.createParcelable(dataIn, SetAccountInfoRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(setAccountInfoRequest, "null reference");
                c.d.b.b.e.k.i(setAccountInfoRequest.code);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                // The request's code field is copied under the name accountCode so it can be
                // assigned to payload.code below.
                String accountCode = setAccountInfoRequest.code;
                String tenantId = setAccountInfoRequest.tenantId;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(accountCode);
                SetAccountInfoPayload payload = new SetAccountInfoPayload();
                c.d.b.b.e.k.i(accountCode);
                payload.code = accountCode;
                payload.tenantId = tenantId;
                // SetAccountInfoCallback receives only the wrapper, like codes 109 and 119.
                handler.api.setAccountInfo(payload, new SetAccountInfoCallback(wrapper));
                break;
            }
            // Like code 119, but newPassword is also required and fills the LinkPayload's second
            // argument, and the result goes to LinkCredentialCallback.
            case 121: {
                LinkCredentialRequest linkCredentialRequest = ParcelUtils.createParcelable(dataIn, LinkCredentialRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(linkCredentialRequest, "null reference");
                c.d.b.b.e.k.i(linkCredentialRequest.code);
                c.d.b.b.e.k.i(linkCredentialRequest.newPassword);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String linkCode = linkCredentialRequest.code;
                String newPassword = linkCredentialRequest.newPassword;
                String tenantId = linkCredentialRequest.tenantId;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(linkCode);
                c.d.b.b.e.k.i(newPassword);
                LinkPayload payload = new LinkPayload(linkCode, newPassword, tenantId);
                handler.api.sendLinkRequest(payload, new LinkCredentialCallback(wrapper));
                break;
            }
            // First of three branches (122, 130, 133) that coordinate through service.tokenCache
            // by session key. A second transaction with the same key can attach to the outstanding
            // request instead of issuing another call.
            case 122: {
                VerifyAssertionAndSignInRequest verifyAssertionAndSignInRequest = ParcelUtils.createParcelable(dataIn, VerifyAssertionAndSignInRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                // Callbacks are checked before the request here, and the nested
                // VerifyAssertionRequest must also be present, because every later step reads from
                // it.
                Objects.requireNonNull(callbacks, "null reference");
                Objects.requireNonNull(verifyAssertionAndSignInRequest, "null reference");
                VerifyAssertionRequest verifyAssertionRequest = verifyAssertionAndSignInRequest.request;
                Objects.requireNonNull(verifyAssertionRequest, "null reference");
                // This key is used for every tokenCache call in the branch and is also the field
                // sent inside verifyAssertionRequest.
                String sessionKey = verifyAssertionRequest.sessionKey;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                // A request for this key is already running: join it unless a restart is forced
                if (service.tokenCache.isPending(sessionKey)) {
                    // With forceRestart false, the new wrapper is attached to the pending entry
                    // and break skips the new API call. The transaction still ends with the
                    // success reply below.
                    if (!verifyAssertionRequest.forceRestart) {
                        service.tokenCache.attachCallback(wrapper, sessionKey);
                        break;
                    }
                    // With forceRestart true, the pending entry is removed and the branch carries
                    // on as if nothing were pending, issuing a fresh call.
                    service.tokenCache.remove(sessionKey);
                }
                long timeout = verifyAssertionRequest.timeout;
                boolean strictTimeout = verifyAssertionRequest.strictTimeout;
                // shouldAttachCacheEntry decides from timeout and strictTimeout whether a snapshot
                // of the cache's session data is included. Here the TokenCacheEntry is set on the
                // request object itself, and that object is sent unchanged below.
                if (FirebaseAuthServiceImpl.shouldAttachCacheEntry(timeout, strictTimeout)) {
                    verifyAssertionRequest.cacheEntry = new TokenCacheEntry(service.tokenCache.getSessionData());
                }
                // track registers the key, wrapper and timing values before the API call is
                // issued, so the key is already pending while that call is outstanding.
                service.tokenCache.track(sessionKey, wrapper, timeout, strictTimeout);
                AuthRequestHandler handler = service.requestHandler;
                TokenCache tokenCache = service.tokenCache;
                // The cache callback is given the cache, the wrapper and the key.
                // VerifyAssertionCallback wraps it, so the result reaches the cache-aware callback
                // rather than the bare wrapper.
                TokenCacheCallback cacheCallback = new TokenCacheCallback(tokenCache, wrapper, sessionKey);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(verifyAssertionRequest.sessionKey);
                handler.api.verifyAssertion(verifyAssertionRequest, new VerifyAssertionCallback(cacheCallback));
                break;
            }
            // Provider unlinking, delegated whole to unlinkProvider with the possibly null request
            // and callbacks.
            case 123: {
                UnlinkProviderRequest unlinkProviderRequest = ParcelUtils.createParcelable(dataIn, UnlinkProviderRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                ((FirebaseAuthServiceImpl) this).unlinkProvider(unlinkProviderRequest, callbacks);
                break;
            }
            // Password setting, delegated whole to setPassword with the possibly null request and
            // callbacks.
            case 124: {
                SetPasswordRequest setPasswordRequest = ParcelUtils.createParcelable(dataIn, SetPasswordRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                ((FirebaseAuthServiceImpl) this).setPassword(setPasswordRequest, callbacks);
                break;
            }
            // Builds a ProviderPayload from the constant 4 and the request's email, adding the
            // settings only when they are present.
            case 126: {
                ReauthenticateRequest reauthenticateRequest = ParcelUtils.createParcelable(dataIn, ReauthenticateRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(reauthenticateRequest, "null reference");
                c.d.b.b.e.k.i(reauthenticateRequest.email);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String email = reauthenticateRequest.email;
                c.d.d.p.a_2 settings = reauthenticateRequest.settings;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(email);
                // The constructor argument is the fixed value 4 here, whereas code 128 passes a
                // value taken from settings. The same payload class serves codes 126, 128 and 135.
                ProviderPayload payload = new ProviderPayload(4);
                c.d.b.b.e.k.i(email);
                // The email is stored in newEmail here, not in the email field that code 128
                // fills.
                payload.newEmail = email;
                // settings is optional. When it is null, the payload keeps whatever value its
                // constructor gave that field.
                if (settings != null) {
                    payload.settings = settings;
                }
                // Goes through handler.api.sendProviderRequest with ReauthenticateCallback, the
                // same call and callback that code 135 uses.
                handler.api.sendProviderRequest(payload, new ReauthenticateCallback(wrapper));
                break;
            }
            // The token is forwarded unchecked to handler.api.refreshToken. This is the only
            // branch that hands handler.api a bare string instead of a payload object.
            case 127: {
                RefreshTokenRequest refreshTokenRequest = ParcelUtils.createParcelable(dataIn, RefreshTokenRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(refreshTokenRequest, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String token = refreshTokenRequest.token;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                // PasswordResetCallback receives only the wrapper.
                handler.api.refreshToken(token, new PasswordResetCallback(wrapper));
                break;
            }
            // Unlike code 126, both settings and locale are copied into the payload
            // unconditionally, and the constructor argument is taken from settings.
            case 128: {
                SignInWithPhoneRequest signInWithPhoneRequest = ParcelUtils.createParcelable(dataIn, SignInWithPhoneRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(signInWithPhoneRequest, "null reference");
                c.d.b.b.e.k.i(signInWithPhoneRequest.email);
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String email = signInWithPhoneRequest.email;
                c.d.d.p.a_2 settings = signInWithPhoneRequest.settings;
                // locale is unchecked and may be null; it is copied to the payload as is.
                String locale = signInWithPhoneRequest.locale;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(email);
                // The constructor argument is read from settings, so settings is dereferenced at
                // this point, and a null settings throws NullPointerException here.
                ProviderPayload payload = new ProviderPayload(settings.k_2);
                c.d.b.b.e.k.i(email);
                payload.email = email;
                payload.settings = settings;
                payload.locale = locale;
                handler.api.sendProviderRequest(payload, new SignInWithPhoneCallback(wrapper));
                break;
            }
            // Email update, delegated whole to updateEmail with the possibly null request and
            // callbacks.
            case 129: {
                UpdateEmailRequest updateEmailRequest = ParcelUtils.createParcelable(dataIn, UpdateEmailRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                ((FirebaseAuthServiceImpl) this).updateEmail(updateEmailRequest, callbacks);
                break;
            }
            // Second token-cache branch. The cache key is the request's sessionKey, and the same
            // field is read again below as requestSessionKey for the payload.
            case 130: {
                ReauthenticateWithTokenRequest reauthenticateWithTokenRequest = ParcelUtils.createParcelable(dataIn, ReauthenticateWithTokenRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(reauthenticateWithTokenRequest, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                String sessionKey = reauthenticateWithTokenRequest.sessionKey;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                // A request for this key is already running: join it unless a restart is forced
                if (service.tokenCache.isPending(sessionKey)) {
                    // Joining still counts as success for this transaction: break skips the API
                    // call but falls through to writeNoException.
                    if (!reauthenticateWithTokenRequest.forceRestart) {
                        service.tokenCache.attachCallback(wrapper, sessionKey);
                        break;
                    }
                    // A forced restart discards the pending entry first, so the track call below
                    // starts a fresh entry under this key.
                    service.tokenCache.remove(sessionKey);
                }
                long timeout = reauthenticateWithTokenRequest.timeout;
                boolean strictTimeout = reauthenticateWithTokenRequest.strictTimeout;
                String idToken = reauthenticateWithTokenRequest.idToken;
                String requestSessionKey = reauthenticateWithTokenRequest.sessionKey;
                String tenantId = reauthenticateWithTokenRequest.tenantId;
                String locale = reauthenticateWithTokenRequest.locale;
                // idToken, tenantId, locale and clientToken are passed on unchecked. Only the
                // session key goes through c.d.b.b.e.k.i before the payload is built.
                String clientToken = reauthenticateWithTokenRequest.clientToken;
                c.d.b.b.e.k.i(requestSessionKey);
                ReauthenticateWithTokenPayload payload = new ReauthenticateWithTokenPayload(idToken, requestSessionKey, tenantId, locale, clientToken);
                // Here the snapshot goes on the payload rather than on the request, because the
                // payload is the object sent to handler.api.
                if (FirebaseAuthServiceImpl.shouldAttachCacheEntry(timeout, strictTimeout)) {
                    payload.cacheEntry = new TokenCacheEntry(service.tokenCache.getSessionData());
                }
                // Tracking happens after the payload is built but before the API call, the same
                // order as code 122.
                service.tokenCache.track(sessionKey, wrapper, timeout, strictTimeout);
                AuthRequestHandler handler = service.requestHandler;
                TokenCache tokenCache = service.tokenCache;
                TokenCacheCallback cacheCallback = new TokenCacheCallback(tokenCache, wrapper, sessionKey);
                Objects.requireNonNull(handler);
                // ReauthenticateWithTokenCallback wraps the TokenCacheCallback built just above,
                // so the result goes to the cache-aware callback first.
                handler.api.reauthenticateWithToken(payload, new ReauthenticateWithTokenCallback(cacheCallback));
                break;
            }
            // Both idToken and the confirmation code are checked only after the handler is
            // fetched, but still before executeWithToken. The confirmation code rides inside
            // ConfirmEmailCallback.
            case 131: {
                ConfirmEmailRequest confirmEmailRequest = ParcelUtils.createParcelable(dataIn, ConfirmEmailRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(confirmEmailRequest, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String idToken = confirmEmailRequest.idToken;
                String confirmationCode = confirmEmailRequest.code;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                c.d.b.b.e.k.i(idToken);
                c.d.b.b.e.k.i(confirmationCode);
                handler.executeWithToken(idToken, new ConfirmEmailCallback(handler, confirmationCode, wrapper));
                break;
            }
            // The credential's two fields are copied into locals named email and password, and the
            // password is checked first. A null credential throws NullPointerException when its
            // first field is read.
            case 132: {
                SignInWithEmailLinkRequest signInWithEmailLinkRequest = ParcelUtils.createParcelable(dataIn, SignInWithEmailLinkRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(signInWithEmailLinkRequest, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String idToken = signInWithEmailLinkRequest.idToken;
                c.d.d.p.x credential = signInWithEmailLinkRequest.credential;
                String email = credential.a;
                String password = credential.b;
                // tenantId is unchecked and may be null, and it is carried inside the payload.
                String tenantId = signInWithEmailLinkRequest.tenantId;
                c.d.b.b.e.k.i(password);
                c.d.b.b.e.k.i(email);
                // The whole payload travels inside SignInWithEmailLinkCallback. executeWithToken
                // gets the ID token, which is read from the request a second time as
                // requestIdToken.
                SignInWithEmailLinkPayload payload = new SignInWithEmailLinkPayload(idToken, email, password, tenantId);
                String requestIdToken = signInWithEmailLinkRequest.idToken;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                handler.executeWithToken(requestIdToken, new SignInWithEmailLinkCallback(handler, payload, wrapper));
                break;
            }
            // Third token-cache branch. Here the cache key is read from phoneInfo.f, the same
            // field the payload later receives as phoneInfoKey.
            case 133: {
                VerifyPhoneNumberRequest verifyPhoneNumberRequest = ParcelUtils.createParcelable(dataIn, VerifyPhoneNumberRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(verifyPhoneNumberRequest, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                // This read happens before the pending check, so phoneInfo must be present even
                // when the transaction only joins a pending request; a null phoneInfo throws
                // NullPointerException here.
                String sessionKey = verifyPhoneNumberRequest.phoneInfo.f;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                // A request for this key is already running: join it unless a restart is forced
                if (service.tokenCache.isPending(sessionKey)) {
                    // As in codes 122 and 130, joining attaches the wrapper and skips the call,
                    // yet the transaction is still answered as successful.
                    if (!verifyPhoneNumberRequest.forceRestart) {
                        service.tokenCache.attachCallback(wrapper, sessionKey);
                        break;
                    }
                    // Removing the pending entry lets the new request replace it in the cache
                    // under the same key.
                    service.tokenCache.remove(sessionKey);
                }
                long timeout = verifyPhoneNumberRequest.timeout;
                boolean strictTimeout = verifyPhoneNumberRequest.strictTimeout;
                String idToken = verifyPhoneNumberRequest.idToken;
                c.d.d.p.y phoneInfo = verifyPhoneNumberRequest.phoneInfo;
                String phoneInfoId = phoneInfo.a;
                String phoneInfoKey = phoneInfo.f;
                String tenantId = verifyPhoneNumberRequest.tenantId;
                String locale = verifyPhoneNumberRequest.locale;
                String clientToken = verifyPhoneNumberRequest.clientToken;
                // Only the key taken from phoneInfo is checked. idToken, tenantId, locale and
                // clientToken go into the six-value payload unchecked and may be null.
                c.d.b.b.e.k.i(phoneInfoKey);
                VerifyPhoneNumberPayload payload = new VerifyPhoneNumberPayload(idToken, phoneInfoId, phoneInfoKey, tenantId, locale, clientToken);
                // The snapshot is attached to the payload, as in code 130, when
                // shouldAttachCacheEntry accepts the timeout and strictTimeout pair.
                if (FirebaseAuthServiceImpl.shouldAttachCacheEntry(timeout, strictTimeout)) {
                    payload.cacheEntry = new TokenCacheEntry(service.tokenCache.getSessionData());
                }
                service.tokenCache.track(sessionKey, wrapper, timeout, strictTimeout);
                AuthRequestHandler handler = service.requestHandler;
                TokenCache tokenCache = service.tokenCache;
                TokenCacheCallback cacheCallback = new TokenCacheCallback(tokenCache, wrapper, sessionKey);
                Objects.requireNonNull(handler);
                // VerifyPhoneNumberCallback wraps the cache callback, so this branch's result
                // reaches the TokenCacheCallback keyed by sessionKey.
                handler.api.verifyPhoneNumber(payload, new VerifyPhoneNumberCallback(cacheCallback));
                break;
            }
            // Same credential unpacking as code 132, password checked before email. The payload
            // then goes straight to handler.api.getToken rather than through executeWithToken.
            case 134: {
                GetTokenRequest getTokenRequest = ParcelUtils.createParcelable(dataIn, GetTokenRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(getTokenRequest, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                AuthRequestHandler handler = service.requestHandler;
                String idToken = getTokenRequest.idToken;
                c.d.d.p.x credential = getTokenRequest.credential;
                String email = credential.a;
                String password = credential.b;
                c.d.b.b.e.k.i(password);
                c.d.b.b.e.k.i(email);
                GetTokenPayload payload = new GetTokenPayload(idToken, email, password);
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                // The first argument to getToken is always null in this branch, and
                // GetTokenCallback receives the handler along with the wrapper.
                handler.api.getToken(null, payload, new GetTokenCallback(handler, wrapper));
                break;
            }
            // settings is required here, unlike code 126 where it is optional. The three-argument
            // ProviderPayload is sent with ReauthenticateCallback, the same callback class as code
            // 126.
            case 135: {
                FinalizeMfaRequest finalizeMfaRequest = ParcelUtils.createParcelable(dataIn, FinalizeMfaRequest.CREATOR);
                IBinder binder = dataIn.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
                    if (localInterface instanceof AuthCallbacks) {
                        callbacks = (AuthCallbacks) localInterface;
                    } else {
                        callbacks = new AuthCallbacksProxy(binder);
                    }
                }
                FirebaseAuthServiceImpl service = (FirebaseAuthServiceImpl) this;
                Objects.requireNonNull(finalizeMfaRequest, "null reference");
                Objects.requireNonNull(callbacks, "null reference");
                c.d.d.p.a_2 settings = finalizeMfaRequest.settings;
                String newEmail = finalizeMfaRequest.newEmail;
                String idToken = finalizeMfaRequest.idToken;
                // newEmail is checked before idToken, and the settings check comes after both of
                // them.
                c.d.b.b.e.k.i(newEmail);
                c.d.b.b.e.k.i(idToken);
                Objects.requireNonNull(settings, "null reference");
                ProviderPayload payload = new ProviderPayload(settings, idToken, newEmail);
                AuthRequestHandler handler = service.requestHandler;
                AuthCallbackWrapper wrapper = new AuthCallbackWrapper(callbacks, FirebaseAuthServiceImpl.callbackContext);
                Objects.requireNonNull(handler);
                handler.api.sendProviderRequest(payload, new ReauthenticateCallback(wrapper));
                break;
            }
            // Unassigned codes such as 110, 118 and 125, and any out-of-range code, land here and
            // return false without writing anything to reply.
            default:
                return false;
        }
        // Reached by every handled code, including the join paths of 122, 130 and 133. Only the
        // no-exception marker is written, because no branch writes any value into reply.
        reply.writeNoException();
        return true;
    }
}
