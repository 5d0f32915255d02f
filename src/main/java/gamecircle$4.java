/**
 * Empty class with no members.
 */
class gamecircle$4{}
