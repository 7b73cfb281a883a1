/*
 * Throws a RuntimeException when a required reference is null.
 */
package com.evsania.industloan.utils.shanwUtil;

class Preconditions {

    static void checkNotNull(Object obj)
    {
        if(obj == null)
        {
            throw new RuntimeException("can not be null !");
        }
    }
}
