// Stand-in for the OpenInstall install-data listener.
package com.d.a.e;

public abstract class a_2 {
    public abstract void a(com.d.a.f.a_2 data);
}
