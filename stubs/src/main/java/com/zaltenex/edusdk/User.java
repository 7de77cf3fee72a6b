// Stand-in for the classroom SDK's user info, the answer to GrowthService.queryUserInfo.
package com.zaltenex.edusdk;

public class User {

    public long uid;
    public String name;

    public User(long uid, String name) {
        this.uid = uid;
        this.name = name;
    }
}
