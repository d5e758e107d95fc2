/*
 * Walks every combination of parameter types, where each parameter's type string lists
 * alternatives separated by "/". Each next() returns fresh UserParam copies with one alternative
 * chosen per parameter, and indices advance like an odometer with parameter 0 changing fastest.
 * For example "a/b" and "x/y/z" yield six arrays.
 */
package beldetia.marvin.util.codeassist;

import beldetia.jep.UserParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

class ParamSetWalker implements Iterator {

    private final List valueLists;
    private final UserParam[] params;
    private int[] indices;
    private boolean exhausted;

    public ParamSetWalker(UserParam[] params) {
        this.params = params;
        valueLists = new ArrayList();
        indices = new int[params.length];
        for (int i = 0;i < params.length;i++) {
            String[] values = params[i].getType().split("/");
            valueLists.add(new ArrayList());
            for (int j = 0;j < values.length;j++) {
                ((List) valueLists.get(i)).add(values[j]);
            }
            indices[i] = 0;
        }

        exhausted = false;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public boolean hasNext() {
        return !exhausted;
    }

    /**
     * Increments position i, or resets it to 0 and carries into i + 1; a carry past the last
     * position marks the walk exhausted. With sizes 2 and 3, indices [1,0] become [0,1].
     */
    private void advance(int i) {
        if (i < indices.length) {
            if (indices[i] + 1 < ((List) valueLists.get(i)).size()) {
                indices[i]++;
            } else {
                indices[i] = 0;
                advance(i + 1);
            }
        } else {
            exhausted = true;
        }
    }

    public UserParam[] next() {
        if (exhausted) {
            throw new NoSuchElementException();
        }
        UserParam[] result = new UserParam[valueLists.size()];
        for (int i = 0;i < result.length;i++) {
            result[i] = new UserParam(
                    params[i].getName(), /* name */
                    (String) ((List) valueLists.get(i)).get(indices[i]), /* type */
                    params[i].isMandatory(),
                    params[i].isMultiple(),
                    params[i].getDefaultValue());
        }

        // Advancing after building the result means the last combination is still returned; with
        // no parameters, one empty array is returned and then the walk is exhausted.
        advance(0);

        return result;
    }

}
