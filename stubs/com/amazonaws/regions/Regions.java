// Stand-in for the AWS SDK's Regions: the region the app's AWS clients are set up for.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
