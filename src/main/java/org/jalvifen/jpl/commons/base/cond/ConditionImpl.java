package org.jalvifen.jpl.commons.base.cond;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections15.Transformer;
import org.jalvifen.jpl.commons.base.TypedDataContainer;
import org.jalvifen.jpl.commons.base.TypedDatum;
import org.jalvifen.jpl.commons.base.builder.BuilderException;
import org.jalvifen.jpl.commons.base.builder.InstanceBuilder;
import org.jalvifen.jpl.commons.base.cond.operator.OperatorManager;
import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorApproxEquals;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorBelongs;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorContains;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorEquals;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorGreaterThan;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorInter;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorLowerThan;

/**
 * ConditionImpl<T, V> class: a "hook" to evaluate a runtime value against a fixed right-hand
 * operand with a given operator.
 * <p>
 * A ConditionImpl<T, V> object holds the operator, the RHS operand V and an optional negation.
 * Example: V = 2048, operator = '!='
 * 
 * @param T evaluated object type
 * @param V operand type
 */
public final class ConditionImpl<T, V> implements org.jalvifen.jpl.commons.base.cond.Condition<T> {

    /**
     * Sentinel lvar name. When a condition's lvar name equals it, evaluate(TypedDataContainer)
     * takes the container's only datum, whatever that datum is called.
     */
    private static String DEFAULT_VARIABLE_NAME="$_";
    private String name;

    /** The operator associated to this ConditionImpl<T, V> */
    private final Operator<Object, V> operator;

    /**
     * <code>not</code> operator of the ConditionImpl<T, V> expression: false means ((condition))
     * true means (!(condition))
     */
    private final boolean not;

    /**
     * If this ConditionImpl is evaluated regarding a variable, this member is the key to access the
     * variable within the input TypedDataContainer.
     * <p>
     * (Note that it is possible to evaluate a ConditionImpl without using a key to access a
     * variable, by calling evaluate(T) directly).
     */
    private String lvarName;

    /**
     * Value that is compared to the runtime value within a ConditionImpl expression. ie: ($var,
     * rval, OP) <==> ($var op rval).
     */
    private final V rvalue;

    /**
     * Object used to obtain the tested value from the evaluated object. If null, the object itself
     * is tested.
     */
    private final Transformer<T, ?> caster;

    /**
     * A builder class to instantiate a ConditionImpl object - NB: the builder is a nested class
     * that implements Builder
     * 
     * @param <T> object type
     * @param <V> rvalue type
     */
    public static class Builder<T, V> implements InstanceBuilder<ConditionImpl<T, V>> {

        /** the default operator */
        private static final Operator EQUALS = OperatorEquals.newInstance();
        private static final Operator APPROX_EQUALS = OperatorApproxEquals.newInstance();

        /**
         * Defaults to a shared equals instance, so a builder given only an rvalue builds an
         * equality test.
         */
        private Operator operator = EQUALS;

        /** default not behaviour is false: test the condition validated */
        private boolean not = false;

        /**
         * This member is the name of the left-hand operand variable for the ConditionImpl set up
         * by this builder.
         */
        private String lvarName;

        /** the right-hand operand value */
        private final V rvalue;

        /**
         * name given to this condition - to inspect it elsewhere. If not set, a name will be built
         * from the lvar name, operator and rvalue
         */
        private String name;

        /** the transformer functional */
        private Transformer<T, ?> caster;

        /**
         * The lvar name starts as the sentinel, so a condition built without lvarName(...) reads
         * the single datum of its input container.
         */
        public Builder(V rvalue) {
            this.rvalue = rvalue;
            this.lvarName = DEFAULT_VARIABLE_NAME;
        }

        /**
         * allow to set a name to the condition beeing created  
         * @param name
         * @return
         */
        public Builder<T, V> name(String name) {
            this.name = name;
            return this;
        }

        /**
         * set the lhs operand name: ex: 'somevar > 0': builder.lvarName("somevar")
         * 
         * @param lvalue
         * @return
         */
        public Builder<T, V> lvarName(String lvalue) {
            lvarName = lvalue;
            return this;
        }

        /**
         * set up an accessor caster to obtain the lvar value from the evaluated object
         * 
         * @param caster
         * @return
         */
        public Builder<T, V> accessor(Transformer<T, ?> caster) {
            this.caster = caster;
            return this;
        }

        /**
         * set the operator
         * 
         * @param operator
         * @return
         */
        public Builder<T, V> operator(Operator operator) {
            this.operator = operator;
            return this;
        }

        /**
         * set the not clause - in order to say '!condition'
         * 
         * @return
         */
        public Builder<T, V> not() {
            not = true;
            return this;
        }

        /**
         * Checks that the rvalue type suits the operator. '>' and '<' need a Number, 'belongs' and
         * 'inter' need a Set, and 'contains' rejects a Set. An approx-equals operator whose delta
         * is 0 is swapped for the shared default instance, so the name and string forms show that
         * operator's delta.
         */
        private void checkOperator() throws BuilderException {
            if (operator == null)
                throw new BuilderException("operator error: undefined operator");

            else if (operator instanceof OperatorGreaterThan
                    || operator instanceof OperatorLowerThan) {

                if (!(rvalue instanceof Number)) {
                    throw new BuilderException("numeric operator error: the tested value has to be a number");
                }

            }
            else if (operator instanceof OperatorBelongs) {
                if (!(rvalue instanceof Set)) {
                    throw new BuilderException("bad type value: " + rvalue
                            + " 'belongs' operator error - need a set value");
                }

            } else if (operator instanceof OperatorContains) {
                if (rvalue instanceof Set) {
                    throw new BuilderException("set 'contains' operator error: need a non-set value");
                }
            } else if (operator instanceof OperatorInter) {
                if (!(rvalue instanceof Set)) {
                    throw new BuilderException("set 'inter' operator error: need a set value");
                }
            } else if (operator instanceof OperatorApproxEquals) {

                if (!(rvalue instanceof Number)) {
                    throw new BuilderException("numeric operator error: the tested value has to be a number");
                }
                // This cast holds because of the instanceof branch.
                double delta = ((OperatorApproxEquals) operator).getDelta();

                /* fall back to the default approx-equals operator when no delta is given */
                if (delta == 0d)
                    operator = APPROX_EQUALS;
            }
        }

        /**
         * Example: lvar "x", not set, rvalue 3 gives "x_not_" + operator name + "3". With
         * approx-equals, delta 0.5 and rvalue 10, "_from_9.5_to_10.5" is appended.
         */
        private String buildName() {
            StringBuilder sb = new StringBuilder();

            if (lvarName != null) {
                sb.append(lvarName);
            } else {
                sb.append(DEFAULT_VARIABLE_NAME);
            }

            sb.append(not ? "_not_" : "").append(operator.getName());
            sb.append(rvalue);

            if (operator instanceof OperatorApproxEquals) {
                OperatorApproxEquals approxOp = (OperatorApproxEquals) operator;
                // The Number cast holds because checkOperator rejects a non-numeric rvalue for
                // this operator.
                sb.append("_from_").append(((Number) rvalue).doubleValue() - approxOp.getDelta())
                        .append("_to_").append(((Number) rvalue).doubleValue() + approxOp.getDelta());
            }
            return sb.toString();
        }

        @Override
        public ConditionImpl<T, V> build() throws BuilderException {
            // This must run before buildName, which dereferences the operator and casts the rvalue
            // to Number for approx-equals.
            checkOperator();
            // An explicit name is kept as given; only a missing name is generated.
            if (name==null) name=buildName();
            return new ConditionImpl<T, V>(this);
        }

    }

    /**
     * Runtime exception regarding a ConditionImpl 'hook' problem
     */
    public static class ConditionRuntimeException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public ConditionRuntimeException() {
            super();
        }

        public ConditionRuntimeException(String message) {
            super(message);
        }

        public ConditionRuntimeException(String message, Throwable t) {
            super(message, t);
        }

        public ConditionRuntimeException(Throwable t) {
            super(t);
        }
    }

    /**
     * Condition constructor
     * 
     * @param builder : the builder holding the condition settings
     */
    @SuppressWarnings("unchecked")
    private ConditionImpl(Builder<T, V> builder) {
        name = builder.name;
        operator = builder.operator;
        not = builder.not;
        lvarName = builder.lvarName;
        rvalue = builder.rvalue;
        caster = builder.caster;
    }

    /**
     * @return the operator of this object-testing condition. see supported <code>Operator</code>s
     *         implementation e.g. {@link OperatorContains}, {@link OperatorLowerThan} ...
     */
    public Operator<Object, V> getOperator() {
        return operator;
    }

    public boolean isNotCondition() {
        return not;
    }

    /**
     * evaluate the ConditionImpl expression against the given object (or the value obtained from it
     * by the caster).
     * 
     * @param object
     * @return the result of the ConditionImpl, negated if this is a not condition
     * @throws OperatorManager.InvalidOperatorRTException if the tested value is not compatible with
     *         the operator and the rvalue
     */
    public boolean evaluate(T object) {
        // Without a caster, the evaluated object itself is the left operand.
        Object lvalue = object;
        boolean isTrue = false;

        if (caster != null) {
            lvalue = caster.transform(object);
        }

        // Incompatible operands throw instead of returning false, so the negation never hides a
        // type mismatch.
        if (!operator.isCompatibleOperands(lvalue, rvalue)) {
            throw new OperatorManager.InvalidOperatorRTException(operator.getClass().getSimpleName()
                    + " cannot process incompatible values " + " "
                    + (lvalue == null ? "null" : lvalue.getClass().getSimpleName())
                    + " {" + lvalue + "} versus " + rvalue.getClass().getSimpleName() + " {" + rvalue + "}");
        }

        isTrue = operator.eval(lvalue, rvalue);
        // Negation is applied after the operator has produced its result.
        if (not)
            return !isTrue;
        else
            return isTrue;
    }

    /**
     * evaluate the ConditionImpl expression with the value taken from the given input data
     * container: the single datum if the lvar name is the default one, otherwise the datum named
     * by the lvar name.
     * 
     * @param input
     * @return the result of the ConditionImpl. Returns 'false' if <code>input</code> is null or
     *         empty
     * @throws ConditionRuntimeException if the value cannot be found in the input
     */
    @SuppressWarnings("unchecked")
    public boolean evaluate(TypedDataContainer input) {
        T value = null;

        // Returns false before any negation, so even a 'not' condition gives false on null or
        // empty input.
        if (input == null || input.size() == 0)
            return false;

        if (lvarName.equals(DEFAULT_VARIABLE_NAME)) {

            // In sentinel mode the datum is chosen by position, so more than one datum is
            // ambiguous and throws.
            if (input.size() > 1)
                throw new ConditionRuntimeException("cannot choose from data input " + input);
            
            // Safe because the container is known to hold exactly one datum.
            TypedDatum uniqVar = input.getData().iterator().next();
            value = (T) uniqVar.getValue();

        } else if (!input.hasDatum(lvarName)) {
            throw new ConditionRuntimeException("missing data input '" + lvarName + "'");
        }
        else{
           // Named mode: extra data in the container is ignored.
           value = input.getDatum(lvarName).getValue();         
        }

        return evaluate(value);
    }

    public void printStackCommands() {
        System.out.println(toString());
    }

    public Set<String> getDependentVariables() {
        // Returns a new single-element set, which may hold the sentinel name.
        return new HashSet<String>(Arrays.asList(new String[] { lvarName }));
    }
    
    public V getROperand() {
        return rvalue;
    }


    /**
     * @return a string representation of the commands to evaluate the ConditionImpl - i.e the input
     *         var that must be "fixed" to test an equals statement, the "compare" operator and the
     *         hardcoded rvalue to compare to the var.
     */
    static public <T, V> String getStackCommands(ConditionImpl<T, V> cond, V value) {
        StringBuilder sb = new StringBuilder();
        Operator op = cond.getOperator();

        // This branch is skipped whenever the lvar name is non-null, which holds unless
        // lvarName(null) was called on the builder.
        if (cond.lvarName != null) {
            sb.append(cond.lvarName);
            sb.append(" ").append(cond.isNotCondition() ? "!" : "").append(op).append(" ");
            // Prints the passed value, not the condition's own rvalue. toString passes the rvalue.
            sb.append(value);
        } else {

            sb.append("Condition tested against '")
                    .append(cond.getROperand() != null ? cond.getROperand().getClass().getSimpleName()
                            : "undef").append("': ");
            sb.append("operator='").append(cond.isNotCondition() ? "!" : "").append(op).append("', ");
            sb.append("vs value ").append(value);
        }

        if (op instanceof OperatorApproxEquals) {
            OperatorApproxEquals approxOp = (OperatorApproxEquals) op;
            // The cast requires a numeric value. Example: value 10 with delta 0.5 appends " (in
            // [9.5, 10.5])".
            sb.append(" (in [").append(((Number) value).doubleValue() - approxOp.getDelta()).append(", ")
                    .append(((Number) value).doubleValue() + approxOp.getDelta()).append("])");
        }

        return sb.toString();

    }

    public String getName() {
        return name;
    }

    /**
     * build a ConditionImpl instance from a lvalue name, an operator string and a string
     * representation of the numeric rvalue. NB: the rvalue type is guessed using naive
     * Integer/Double parsing
     * 
     * @throws BuilderException
     */
    public static <T, V> ConditionImpl<T, V> valueOf(String lvalueName, String operator, String rvalue)
            throws BuilderException {

        OperatorManager manager = OperatorManager.getInstance();
        Operator op;
        try {
            op = manager.getOperator(operator);
        }
        catch (OperatorManager.InvalidOperatorException e) {
            // Operator lookup failures are rethrown as BuilderException, so all valueOf forms
            // throw one checked type.
            throw new BuilderException(e.getMessage());
        }

        String rValueStr = rvalue;
        Number rValue = null;

        // The integer pattern is tried first, so "42" becomes an Integer, and "3000000000", past
        // the int range, a Double. "4.2", "3." and "1e3" become Doubles (1e3 gives 1000.0). ".5"
        // or "abc" match neither and are rejected.
        if (rValueStr.matches("[+-]?\\d+")) {

            try {
                rValue = Integer.parseInt(rValueStr);
            } catch (NumberFormatException e) {
                rValue = Double.parseDouble(rValueStr);
            }
        } else if (rValueStr.matches("[+-]?\\d+\\.?\\d*(?:[eE][-+]?\\d+)?")) {
            rValue = Double.parseDouble(rValueStr);
        }

        if (rValue != null) {
            Builder builder = new Builder(rValue).operator(op);
            // A null or empty name keeps the sentinel, so the condition reads the single datum of
            // its input.
            if (lvalueName != null && lvalueName.length() > 0)
                builder.lvarName(lvalueName);
            return builder.build();
        } else
            throw new BuilderException(rvalue + ": bad rvalue format");
    }

    /**
     * build a ConditionImpl instance from an operator string and a string representation of the
     * numeric rvalue. NB: the rvalue type is guessed using naive Integer/Double parsing
     * 
     * @throws BuilderException
     */
    public static <T, V> ConditionImpl<T, V> valueOf(String operator, String rvalue)
            throws BuilderException {
        // A null lvar name means the sentinel name is used.
        return valueOf(null, operator, rvalue);
    }

    /**
     * build a ConditionImpl instance from a string condition in the form "lvar OP rval" using naive
     * type parsing.
     * 
     * @throws BuilderException
     */
    public static <T, V> ConditionImpl<T, V> valueOf(String condition) throws BuilderException {
        OperatorManager manager = OperatorManager.getInstance();
        String[] lvalOpRval;
        try {
            // The returned array is read as [lvar name, operator, rvalue].
            lvalOpRval = manager.getLvalueOpRvalue(condition);
        }
        catch (OperatorManager.InvalidOperatorException e) {
            throw new BuilderException(e.getMessage());
        }

        return valueOf(lvalOpRval[0], lvalOpRval[1], lvalOpRval[2]);
    }

    @Override
    public String toString() {
        // Passes this condition's own rvalue, so the printed value matches what evaluate compares
        // against.
        return getStackCommands(this, rvalue);
    }

}
