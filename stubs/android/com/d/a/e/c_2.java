// Stand-in for the OpenInstall wake-up adapter.
package com.d.a.e;

public abstract class c_2 {
    public abstract void a(com.d.a.f.a_2 data);
}
