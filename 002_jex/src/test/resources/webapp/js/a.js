// first script
function add(first, second) {
    return first + second;
}
