package com.jalvitix.carcar;

import com.jalvitix.carcar.util.MemoryCache;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SigninTest extends JobTest {

    @Test
    public void signInWithAccountAndPassword() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        signIn(account, "secret1");
        assertEquals(account, MemoryCache.getInstance().getUserName());
    }
}
