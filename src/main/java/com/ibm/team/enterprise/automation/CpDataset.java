package com.ibm.team.enterprise.automation;

import java.util.Collection;
import java.util.List;

public class CpDataset {
    public CpDataset(String name, String type, String cpOption) { throw new UnsupportedOperationException("not written yet"); }
    public String getName() { throw new UnsupportedOperationException("not written yet"); }
    public String getType() { throw new UnsupportedOperationException("not written yet"); }
    public String getCpOption() { throw new UnsupportedOperationException("not written yet"); }
    public boolean isSequentialDataset() { throw new UnsupportedOperationException("not written yet"); }
    public List<String> getMembers() { throw new UnsupportedOperationException("not written yet"); }
    public void addMember(String member) { throw new UnsupportedOperationException("not written yet"); }
    public void addMembers(Collection<String> members) { throw new UnsupportedOperationException("not written yet"); }
}
